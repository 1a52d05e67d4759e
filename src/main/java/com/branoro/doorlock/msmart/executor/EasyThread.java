/*
 * Runs tasks on a thread pool picked by the Builder, and lets the caller attach a thread name, a
 * Callback and a delay to the next task only. The builder clamps its settings, and createExecutor
 * makes the pool with PriorityThreadFactory. The fluent name, callback and delay methods store
 * values that execute or submit read and then clear through reset. Because those per-call values
 * live in shared fields, they must be set just before the execute or submit they belong to. A
 * delay only takes effect on a scheduled pool, and a delayed task is scheduled without its name or
 * callback.
 */
package com.branoro.doorlock.msmart.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import unnamed.CallableWrapper;
import unnamed.RunnableWrapper;
import unnamed.ThreadTools;

public final class EasyThread implements Executor {

    public ExecutorService executor;

    /**
     * Fallback name from the builder; it is null for a scheduled pool built without a name.
     */
    public String defaultName;

    /**
     * Fallback callback from the builder, used when no per-call callback is set.
     */
    public Callback defaultCallback;

    /**
     * One-shot name for the next task, cleared by reset.
     */
    public String threadName;

    public Callback callback;

    /**
     * Zero at construction and -1 after reset; both fail the greater-than-zero test, meaning no
     * delay.
     */
    public long delayMillis;

    public EasyThread(int poolType, int corePoolSize, int priority, String defaultName, Callback defaultCallback) {
        this.executor = createExecutor(poolType, corePoolSize, priority);
        this.defaultName = defaultName;
        this.defaultCallback = defaultCallback;
    }

    public static class Builder {
        public static final int TYPE_CACHEABLE = 0;
        public static final int TYPE_FIXED = 1;
        public static final int TYPE_SINGLE = 2;
        public static final int TYPE_SCHEDULED = 3;

        public int poolType;
        public int corePoolSize;
        public int priority = 5; // 设定了默认线程优先级
        public Callback callback;
        public String threadName;

        public Builder(int corePoolSize, int type) {
            this.corePoolSize = corePoolSize;
            this.poolType = type;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Empty names are ignored, so the pool type's default name is used at build time.
         */
        public Builder name(String name) {
            if (!ThreadTools.isEmpty(name)) {
                this.threadName = name;
            }
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public EasyThread build() {
            // Clamps priority to 1..10, the range Thread.setPriority accepts, so 15 becomes 10 and
            // 0 becomes 1. A negative pool size becomes 0.
            priority = Math.min(10, priority);
            priority = Math.max(1, priority);
            corePoolSize = Math.max(0, corePoolSize);
            // Without an explicit name, fixed, single and cacheable pools get their type name,
            // while a scheduled pool gets none.
            if(ThreadTools.isEmpty(this.threadName)){
                switch (poolType){
                    case TYPE_FIXED:
                        threadName = "FIXED";
                        break;
                    case TYPE_SINGLE:
                        threadName = "SINGLE";
                        break;
                    case TYPE_CACHEABLE:
                        threadName = "CACHEABLE";
                        break;
                }

            }
            return new EasyThread(poolType, corePoolSize, priority, threadName, callback);
        }

        /**
         * corePoolSize is 0 here because cached and single pools do not use it.
         */
        public static Builder cacheable() {
            return new Builder(0, TYPE_CACHEABLE);
        }

        /**
         * Sizes below 1 end up as 0, and Executors.newFixedThreadPool then throws
         * IllegalArgumentException.
         */
        public static Builder fixed(int corePoolSize) {
            return new Builder(corePoolSize, TYPE_FIXED);
        }

        public static Builder single() {
            return new Builder(0, TYPE_SINGLE);
        }

        public static Builder scheduled(int corePoolSize) {
            return new Builder(corePoolSize, TYPE_SCHEDULED);
        }
    }

    @Override
    public void execute(Runnable command) {
        // Delayed tasks go straight to schedule without a wrapper, so the resolved name and
        // callback do not apply to them.
        if (delayMillis > 0 &&
                executor instanceof ScheduledExecutorService) {
            ScheduledExecutorService se = (ScheduledExecutorService) executor;
            se.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
        } else {
            // RunnableWrapper receives the name and callback resolved for this call.
            executor.execute(new RunnableWrapper(resolveName(), resolveCallback(), command));
        }
        // Clears the per-call settings on both paths so they never carry over into the next task.
        reset();
    }

    public <T> Future<T> submit(Callable<T> callable) {
        Future<T> future;
        if (delayMillis > 0 &&
                executor instanceof ScheduledExecutorService) {
            ScheduledExecutorService se = (ScheduledExecutorService) executor;
            future = se.schedule(callable, delayMillis, TimeUnit.MILLISECONDS);
        } else {
            // The returned future belongs to the CallableWrapper submission, not to the bare
            // callable.
            future = executor.submit(new CallableWrapper(resolveName(), resolveCallback(), callable));
        }
        reset();
        return future;
    }

    private String resolveName() {
        // A per-call name wins unless it is empty.
        return ThreadTools.isEmpty(threadName) ? defaultName : threadName;
    }

    private Callback resolveCallback() {
        // A per-call callback wins over the default. With ThreadTools.callbackOnMainThread set,
        // even a null callback is wrapped, and MainThreadCallback then skips it.
        Callback cb = callback == null ? defaultCallback : callback;
        if (ThreadTools.callbackOnMainThread) {
            cb = new MainThreadCallback(cb);
        }
        return cb;
    }

    public EasyThread name(String name) {
        this.threadName = name;
        return this;
    }

    public EasyThread callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    private void reset() {
        this.threadName = null;
        this.callback = null;
        // -1 stops the next execute or submit from scheduling unless delay is called again.
        this.delayMillis = -1;
    }

    public EasyThread delay(long millis, TimeUnit unit) {
        // Stored in milliseconds, so delay(2, TimeUnit.SECONDS) gives 2000. It is ignored unless
        // the pool is scheduled.
        this.delayMillis = unit.toMillis(millis);
        return this;
    }

    /**
     * 生成具体类型的线程池
     * @param type
     *            指定类型
     * @param corePoolSize
     *            指定线程池大小
     * @param priority
     *            指定线程优先级
     * @return 创建的结果
     */
    private ExecutorService createExecutor(int type, int corePoolSize, int priority) {
        ExecutorService exec = null;
        // An unknown type falls into the default label shared with TYPE_SINGLE and gets a
        // single-thread executor.
        switch (type) {
            case Builder.TYPE_FIXED:
                exec = Executors.newFixedThreadPool(corePoolSize,
                        new PriorityThreadFactory(priority));
                break;
            case Builder.TYPE_SINGLE:
            default:
                exec = Executors.newSingleThreadExecutor(new PriorityThreadFactory(priority));
                break;
            case Builder.TYPE_SCHEDULED:
                // Only this branch yields a ScheduledExecutorService, which execute and submit
                // check before applying a delay.
                exec = Executors.newScheduledThreadPool(corePoolSize, new PriorityThreadFactory(priority));
                break;
            case Builder.TYPE_CACHEABLE:
                exec = Executors.newCachedThreadPool(new PriorityThreadFactory(priority));
                break;
        }
        return exec;
    }


    /**
     * 线程工厂类
     */
    public static class PriorityThreadFactory implements ThreadFactory {
        public int priority;

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Every thread of the pool gets the builder's clamped priority, which keeps
            // setPriority within its valid range.
            Thread result = new Thread(r);
            result.setPriority(priority);

            return result;
        }
    }

    //主线程的回调
    public static class MainThreadCallback implements Callback {
        /**
         * Built at class load and bound to the main looper, so posted runnables run on the main
         * thread.
         */
        public static Handler mainHandler = new Handler(Looper.getMainLooper());
        public Callback callback;

        public MainThreadCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart(final Thread thread) {
            // Posting makes delivery asynchronous: the worker keeps running while the event waits
            // in the main queue, so an event can arrive after the task has moved on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The null check runs on the main thread because the wrapped callback may be
                    // null.
                    if (callback != null) {
                        callback.onStart(thread);
                    }
                }
            });
        }

        @Override
        public void onError(final Thread thread, final Throwable error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(thread, error);
                    }
                }
            });

        }

        @Override
        public void onCompleted(final Thread thread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCompleted(thread);
                    }
                }
            });

        }

    }
}
