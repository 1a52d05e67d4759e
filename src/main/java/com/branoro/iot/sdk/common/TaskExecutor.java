/*
 * Eagerly built singleton around one cached thread pool; execute() and the static getExecutor()
 * reach the same pool.
 */
package com.branoro.iot.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's worker threads: finders and requests run here, off the config threads.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * Cached pool: it starts a new thread whenever none is idle, with no upper limit, and ends
     * threads that stay idle for sixty seconds.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Names run MideaSDK_Task_1, MideaSDK_Task_2 and so on over the pool's lifetime.
            Thread t = new Thread(r, "MideaSDK_Task_" + count.incrementAndGet());
            // Daemon threads do not keep the JVM running when only they remain.
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
