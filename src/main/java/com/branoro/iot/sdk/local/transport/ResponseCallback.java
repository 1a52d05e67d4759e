package com.branoro.iot.sdk.local.transport;

/**
 * Receives a request's Result2 when its task finishes, called from RequestTask.done.
 */
public abstract class ResponseCallback {

    public abstract void onComplete(Request2 request, Result2 result);
}
