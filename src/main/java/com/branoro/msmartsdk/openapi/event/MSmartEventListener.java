package com.branoro.msmartsdk.openapi.event;

/**
 * Receives the SDK's events (on the main thread).
 */
public interface MSmartEventListener {
    void onSDKEventNotify(MSmartEvent event);
}
