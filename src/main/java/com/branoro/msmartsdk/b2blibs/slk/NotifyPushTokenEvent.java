/*
 * Holds one push token string given at construction and returned by getToken.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class NotifyPushTokenEvent {

    public String token;

    public NotifyPushTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
