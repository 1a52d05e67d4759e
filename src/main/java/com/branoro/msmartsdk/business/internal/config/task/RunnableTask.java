package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class RunnableTask implements Runnable {

    public static final int MSG_TIMEOUT = 1;

    /**
     * Bound to the main looper, so every message and posted runnable runs on the main thread.
     * Messages are routed to the subclass's handleMessage.
     */
    public final Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return RunnableTask.this.handleMessage(msg);
        }
    });

    /**
     * Whether on the main thread or not
     *
     * @return true : on the main thread
     */
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Cancel task
     *
     * @return true : task is cancel
     */
    public boolean cancel() {
        return false;
    }

    /**
     * Message receiver
     *
     * @param message
     * @return true: handle this message yourself
     */
    public boolean handleMessage(Message message) {
        // Unhandled messages are still reported as consumed.
        return true;

    }


}
