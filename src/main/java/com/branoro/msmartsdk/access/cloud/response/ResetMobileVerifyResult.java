package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of checking the SMS code for a password reset: the id the reset is made with.
 */
public class ResetMobileVerifyResult {
    public String resetId;
}
