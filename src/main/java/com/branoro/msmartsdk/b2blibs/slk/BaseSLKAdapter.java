package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

/**
 * Base of the SLK adapters: each adapter listens to the SDK's events from initialize() on, until
 * release().
 */
public abstract class BaseSLKAdapter implements MSmartEventListener {

    /**
     * Subclasses call this first from their own initialize().
     */
    public void initialize() {
        MSmartSDK.getInstance().registerSDKEvent(this);
    }

    public void release() {
        MSmartSDK.getInstance().unRegisterSDKEvent(this);
    }
}
