/*
 * Pairs an access token string with a user id in a Serializable bean; both fields start null until
 * their setters run.
 */
package com.branoro.ezcamera.model.bean;

import java.io.Serializable;

public class EzCameraAccessToken implements Serializable {
    /**
     * An explicit id keeps serialized copies readable as long as the fields stay unchanged.
     */
    public static final long serialVersionUID = -522588411649825305L;
    public String accessToken;
    public String userId;

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAccessToken(String str) {
        this.accessToken = str;
    }

    public void setUserId(String str) {
        this.userId = str;
    }
}
