/*
 * Push message holding only tips text, reported under event code 24608.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class UserLogin extends DataPushMsg {

    public String tips;

    public int eventCode = 24608;

    @Override
    public int getEventCode() {
        return eventCode;
    }

    @Override
    public String getTips() {
        return tips;
    }
}
