package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * A frame on its way to an appliance over the LAN: holds the task that sends it and hands its
 * progress and outcome to the callback (success, or failure with the response's code and message).
 */
public class TransportSession<T> {

    private AsyncTask<?, ?, ?> asyncTask;
    private TransportCallback<T> callback;

    public void setAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        this.asyncTask = asyncTask;
    }

    public void setCallback(TransportCallback<T> callback) {
        this.callback = callback;
    }

    public void notifyResult(TransportResponse<T> response) {
        if (callback == null) {
            return;
        }
        if (response.isSuccess()) {
            callback.onResponseSuccess(response);
        } else {
            callback.onResponseFailure(response.getCode(), response.getMessage(), null);
        }
    }

    public void notifyProgress(Bundle progress) {
        if (callback != null) {
            callback.onProgressUpdate(progress);
        }
    }

    public void notifyCancelled() {
        if (callback != null) {
            callback.onResponseFailure(TransportResponse.ERROR_CODE_INTERRUPTED, "Cancelled", null);
        }
    }

    /**
     * Cancels the sending task; the callback then hears a failure.
     */
    public void cancel() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }
}
