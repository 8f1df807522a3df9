/*
 * Lazily creates one shared fixed pool that runs queued tasks on at most three threads.
 * getInstance is synchronized, so two first calls made at the same time cannot create two pools.
 */
package com.prinerex.adapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的小线程池（广告图片加载等）
 */
public class ThreadPool {

	private static ThreadPool instance;
	// 固定3个线程
	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	private ThreadPool() {
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	/**
	 * 添加任务，由池中空闲线程执行
	 */
	public void addTask(Runnable task) {
		executorService.execute(task);
	}

}
