/*
 * Shares one lazily created EasyThread backed by a cached thread pool with priority 5, and
 * forwards execute and submit to it.
 */
package com.branoro.doorlock.msmart.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * <p>线程池执行器</p>
 */
public class DoorLockExecutor {

    public static DoorLockExecutor instance;

    public EasyThread thread;

    /**
     * Because this pool is not a scheduled one, any delay set on thread is ignored and tasks start
     * at once.
     */
    public DoorLockExecutor(){
        thread = EasyThread.Builder
                .cacheable()
                .priority(5)
                .name("door lock thread")
                .build();
    }

    public static DoorLockExecutor getInstance(){
        if(instance == null){
            synchronized (DoorLockExecutor.class) {
                if(instance == null){
                    instance = new DoorLockExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable command) {
        thread.execute(command);
    }

    public <T> Future<T> submit(Callable<T> callable){
        return thread.submit(callable);
    }
}
