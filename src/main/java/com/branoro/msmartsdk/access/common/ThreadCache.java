/*
 * Lazily creates three shared executors: an unbounded cached pool, a fixed pool sized from the CPU
 * count, and a single-thread executor that runs tasks in submission order. Each getter builds its
 * executor once under the ThreadCache class lock and returns that same executor afterward.
 */
package com.branoro.msmartsdk.access.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程缓存池
 */
public class ThreadCache {

	public static ExecutorService workerThreadPool;
	public static ExecutorService taskThreadPool;
	public static volatile ExecutorService cacheThreadPool;
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**
	 *  可缓存线程的线程池
	 * @return ExecutorService
	 */
	public static ExecutorService getCacheThreadPool() {

		if (cacheThreadPool == null) {
			synchronized (ThreadCache.class) {
				if (cacheThreadPool == null)
					cacheThreadPool = Executors.newCachedThreadPool();
			}
		}

		return cacheThreadPool;
	}

	/**
	 *  线程数为 CPU核数*2+4 的固定线程池
	 * @return ExecutorService
	 */
	public static ExecutorService getTaskThreadPool() {

		if (taskThreadPool == null) {
			synchronized (ThreadCache.class) {
				if (taskThreadPool == null)
					taskThreadPool = Executors.newFixedThreadPool(CPU_COUNT * 2 + 4, new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "SLK_ThreadPool");
							thread.setDaemon(true);
							return thread;
						}
					});
			}
		}

		return taskThreadPool;
	}

	/**
	 *  创建一个任务序列执行的线程
	 * @return ExecutorService
	 */
	public static ExecutorService getWorkerThread() {

		if (workerThreadPool == null) {
			synchronized (ThreadCache.class) {
				if (workerThreadPool == null) {
					// Runs one daemon thread with the same "SLK_ThreadPool" name as the task pool,
					// so thread names don't tell the two apart.
					workerThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "SLK_ThreadPool");
							thread.setDaemon(true);
							return thread;
						}
					});
				}
			}
		}
		return workerThreadPool;
	}
}
