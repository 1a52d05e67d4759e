package com.branoro.msmartsdk.openapi.common;

/**
 * Base of every SDK callback: the call failed with the given error.
 */
public interface MSmartErrorCallback {
    void onError(MSmartErrorMessage errorMessage);
}
