package com.branoro.msmartsdk.common.task;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Told how a task submitted to {@link AsyncTaskHelper} ended.
 */
public abstract class AsyncTaskCallback<Result> {

    public abstract void onComplete(Result result);

    public void onError(MSmartErrorMessage errorMessage) {
    }

    public void onTaskCancelled() {
    }
}
