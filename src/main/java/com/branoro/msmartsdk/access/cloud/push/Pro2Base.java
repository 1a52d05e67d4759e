/*
 * Push message holding a payload string under event code 24601; it keeps the base class's null
 * tips.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class Pro2Base extends DataPushMsg {

    public int eventCode = 24601;

    public String payload;

    private String readContent() {
        return getPushContent();
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }
}
