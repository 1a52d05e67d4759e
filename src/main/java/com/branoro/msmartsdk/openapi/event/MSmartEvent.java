/*
 * Holds one SDK event, which is passed to MSmartEventListener.onSDKEventNotify, as a code, a
 * message and an optional Bundle. The code and message have getters only, but all three fields are
 * public.
 */
package com.branoro.msmartsdk.openapi.event;

import android.os.Bundle;

/**
 * An SDK event: its code, a message and extra data.
 */
public class MSmartEvent {

    public int eventCode;
    public String eventMessage;
    /**
     * Stays null unless the three-argument constructor or setExtraData supplies it.
     */
    public Bundle extraData;

    public MSmartEvent(int eventCode, String eventMessage) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
    }

    public MSmartEvent(int eventCode, String eventMessage, Bundle extraData) {
        this(eventCode, eventMessage);
        this.extraData = extraData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return "MSmartEvent{eventCode=" + eventCode + ", eventMessage='" + eventMessage + "', extraData=" + extraData + "}";
    }
}
