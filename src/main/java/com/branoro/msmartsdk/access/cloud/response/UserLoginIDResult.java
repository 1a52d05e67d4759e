package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of the log-in id request: the one-time id the password is hashed with.
 */
public class UserLoginIDResult {
    public String loginId;
}
