/*
 * Enumerates the two host types, PROD and TEST.
 */
package com.branoro.msmartsdk.config.orion.enmu;

public enum HostType {
    PROD, TEST
}
