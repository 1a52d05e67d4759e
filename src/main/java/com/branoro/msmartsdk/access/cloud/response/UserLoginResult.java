package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of a log-in: the session, the user and the access token (the data key, encrypted with
 * the app key).
 */
public class UserLoginResult {
    public String sessionId;
    public String userId;
    public String accessToken;
    public String nickname;
    public String email;
}
