package com.branoro.doorlock.msmart.executor;

/**
 * When wrapped in MainThreadCallback, these run later on the main thread, not on the worker.
 */
public interface Callback {

    /**
     * 当线程开始当时候回调
     * @param thread 当前线程
     */
    void onStart(Thread thread);


    /**
     * 当线程通过异常退出的时候回调
     * @param thread 当前线程
     * @param error 相关异常信息
     */
    void onError(Thread thread, Throwable error);

    /**
     * 当线程执行完毕的时候回调
     * @param thread 当前线程
     */
    void onCompleted(Thread thread);
}
