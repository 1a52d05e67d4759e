/*
 * Runs each submitted CallableTask on one thread pool, then hands its AsyncTaskResult to the
 * callback through deliver. Deliver posts to the main looper or runs inline, depending on the flag
 * given at construction. submitTask returns an AsyncTaskSession holding the Future, and the
 * session's cancelled flag is read only at delivery time. So, once call() returns, the callback
 * hears exactly one of onTaskCancelled, onComplete or onError. A null callback hears nothing.
 */
package com.branoro.msmartsdk.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link CallableTask}s on a thread pool and reports their end to a callback, on the main
 * thread when callbackOnMainThread is set, else on the task's thread.
 */
public class AsyncTaskHelper {

    /**
     * The pool is static, so every helper instance shares it, and nothing here shuts it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final boolean callbackOnMainThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncTaskHelper(boolean callbackOnMainThread) {
        this.callbackOnMainThread = callbackOnMainThread;
    }

    public <P, R> AsyncTaskSession submitTask(final CallableTask<P, R> task, final AsyncTaskCallback<R> callback) {
        // The session is created before submitting so the runnable can read its cancelled flag.
        // The Future is attached only after submit returns.
        final AsyncTaskSession session = new AsyncTaskSession(task);
        session.setFuture(EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final AsyncTaskResult<R> result = task.call();
                if (callback == null) {
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation wins even over a successful result. For example, cancelTask
                        // called while a posted runnable waits in the main queue still gives
                        // onTaskCancelled.
                        if (session.isCancelled()) {
                            callback.onTaskCancelled();
                        } else if (result != null && result.isSuccess()) {
                            callback.onComplete(result.getResult());
                        } else {
                            // A null result from call() reaches onError with a null error message.
                            callback.onError(result == null ? null : result.getError());
                        }
                    }
                });
            }
        }));
        return session;
    }

    private void deliver(Runnable runnable) {
        if (callbackOnMainThread) {
            mainHandler.post(runnable);
        } else {
            // Runs on the pool thread that ran the task.
            runnable.run();
        }
    }
}
