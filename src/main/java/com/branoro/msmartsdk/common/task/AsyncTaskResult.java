/*
 * An immutable holder built by CallableTask's success and failure helpers. AsyncTaskHelper checks
 * isSuccess and then reads getResult or getError. The flag, not a null check, decides the branch,
 * so a successful null result still reaches onComplete. Extras are not passed on to the callback.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * What a {@link CallableTask} returns: its result, or the error it failed with, plus extra data.
 */
public class AsyncTaskResult<Result> {

    private final boolean success;
    private final Result result;
    private final MSmartErrorMessage error;
    private final Bundle extras;

    public AsyncTaskResult(boolean success, Result result, MSmartErrorMessage error, Bundle extras) {
        this.success = success;
        this.result = result;
        this.error = error;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    public MSmartErrorMessage getError() {
        return error;
    }

    public Bundle getExtras() {
        return extras;
    }
}
