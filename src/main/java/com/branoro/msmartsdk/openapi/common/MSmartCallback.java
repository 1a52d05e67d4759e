package com.branoro.msmartsdk.openapi.common;

/**
 * Callback of a call that returns no data.
 */
public interface MSmartCallback extends MSmartErrorCallback {
    void onComplete();
}
