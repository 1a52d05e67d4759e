package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * Result of activating an appliance in a family: its cloud id.
 */
public class ActiveDevResult {
    public String id;
}
