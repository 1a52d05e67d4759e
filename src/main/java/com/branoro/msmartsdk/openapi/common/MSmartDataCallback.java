package com.branoro.msmartsdk.openapi.common;

/**
 * Callback of a call that returns data of type T.
 */
public interface MSmartDataCallback<T> extends MSmartErrorCallback {
    void onComplete(T data);
}
