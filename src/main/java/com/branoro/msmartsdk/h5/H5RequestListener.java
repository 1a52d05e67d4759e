/*
 * Callbacks for the start, success and failure of a request.
 */
package com.branoro.msmartsdk.h5;

public interface H5RequestListener {
    void onStartRequest();

    void onRequestSuccess();

    void onRequestError(String error);
}
