package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.concurrent.Callable;

/**
 * Background work run by {@link AsyncTaskHelper}. Subclasses implement call(); onCancel is called
 * when the task's session is cancelled, so a running loop can stop.
 *
 * @param <Progress> progress type
 * @param <Result>   result type
 */
public abstract class CallableTask<Progress, Result> implements Callable<AsyncTaskResult<Result>> {

    @Override
    public abstract AsyncTaskResult<Result> call();

    public void onCancel() {
    }

    public AsyncTaskResult<Result> getSuccessTaskResult(Result result, Bundle extras) {
        return new AsyncTaskResult<>(true, result, null, extras);
    }

    public AsyncTaskResult<Result> getFailureTaskResult(MSmartErrorMessage error, Bundle extras) {
        return new AsyncTaskResult<>(false, null, error, extras);
    }
}
