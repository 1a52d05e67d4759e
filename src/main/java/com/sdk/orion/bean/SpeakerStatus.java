package com.sdk.orion.bean;

/**
 * Whether a speaker is online.
 */
public class SpeakerStatus {

    public boolean onLine;

    public boolean isOnLine() {
        return onLine;
    }
}
