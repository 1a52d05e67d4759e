package com.branoro.msmartsdk.common.task;

import java.util.concurrent.Future;

/**
 * A submitted task; cancelTask stops it (the task's onCancel runs, its thread is interrupted and
 * the callback hears onTaskCancelled instead of a result).
 */
public class AsyncTaskSession {

    private final CallableTask<?, ?> task;
    private volatile Future<?> future;
    private volatile boolean cancelled;

    AsyncTaskSession(CallableTask<?, ?> task) {
        this.task = task;
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancelTask() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        task.onCancel();
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
    }
}
