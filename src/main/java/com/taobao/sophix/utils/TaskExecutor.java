package com.taobao.sophix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The hot-fix manager's worker: one background thread, so queries and loads run in order.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
