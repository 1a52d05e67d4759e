package com.branoro.msmartsdk.openapi.common;

/**
 * Callback of a gateway hot-spot scan: start, every gateway found, end or error.
 */
public interface MGwHotSpotScanCallback<T> {
    void onStart();

    void onNext(T data);

    void onComplete();

    void onError(MSmartErrorMessage error);
}
