/*
 * Lazily creates and hands out three process-wide executors: a single-thread worker, an unbounded
 * cached pool and a fixed pool sized from the CPU count. Each getter checks for null, then
 * rechecks under the ThreadCache class lock, so only the first caller builds an executor and later
 * callers share it.
 */
package com.branoro.msmartsdk.b2blibs.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Describe : Thread cache
 */
public class ThreadCache {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static volatile ExecutorService cacheThreadPool = null;
    //工作线程
    public static ExecutorService workerThread = null;
    public static ExecutorService taskThreadPool = null;

    /**
     * @return the single thread executor
     */
    public static ExecutorService getWorkerThread() {
        if (workerThread == null) {
            synchronized (ThreadCache.class) {
                if (workerThread == null) {
                    workerThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "SLK_ThreadPool");
                            // Daemon threads do not keep the JVM from exiting.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return workerThread;
    }

    public static ExecutorService getCacheThreadPool() {
        if (cacheThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (cacheThreadPool == null) {
                    // Uses the default thread factory, so unlike the other two executors its
                    // threads are non-daemon with default names.
                    cacheThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
        return cacheThreadPool;
    }

    public static ExecutorService getTaskThreadPool() {
        if (taskThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (taskThreadPool == null) {
                    // E.g. 4 processors give 4 * 2 + 4 = 12 threads.
                    int threadNum = CPU_COUNT * 2 + 4;
                    taskThreadPool = Executors.newFixedThreadPool(threadNum, new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            // Same name as the worker thread's, so thread names alone do not tell
                            // the two executors apart.
                            Thread thread = new Thread(r, "SLK_ThreadPool");
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return taskThreadPool;
    }

}
