/*
 * Provides two process-wide thread pools that are built once, when the class loads. The first is a
 * general pool sized from the CPU count, with a bounded queue. The second, in EventCollection, has
 * a single thread, so its tasks run one at a time in submission order. Callers reach each pool
 * through its instance() method; no shutdown is exposed.
 */
package com.syvitia.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGExcutor {

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * For example, with 4 processors the pool keeps 5 core threads and grows to at most 9.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE_SECONDS = 1;

	/**
	 * With a capacity of 128, threads beyond the core count start only once this queue is full. If
	 * the queue is full and the pool is at its maximum, a submission is rejected by the executor's
	 * default policy, which throws RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
			128);

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// The counter starts at 1 and is shared by every thread this factory creates, so names
			// keep increasing for the life of the process.
			return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
		}
	};

	/**
	 * Core threads start as tasks arrive, not up front. The one-second keep-alive applies only to
	 * threads above the core count.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
			TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

	public static Executor instance() {
		return THREAD_POOL_EXECUTOR;
	}

	public static class EventCollection {
		/**
		 * With one thread and a queue bounded only by Integer.MAX_VALUE, tasks run strictly one
		 * after another and are effectively never rejected for lack of space.
		 */
		private static final int CORE_POOL_SIZE = 1;
		private static final int MAXIMUM_POOL_SIZE = 1;
		private static final int KEEP_ALIVE_SECONDS = 1;

		private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
				Integer.MAX_VALUE);

		private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
			private final AtomicInteger threadNumber = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "EC_Work_Thread #"
						+ threadNumber.getAndIncrement());
			}
		};

		private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
				CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

		public static Executor instance() {
			return THREAD_POOL_EXECUTOR;
		}

	}

}
