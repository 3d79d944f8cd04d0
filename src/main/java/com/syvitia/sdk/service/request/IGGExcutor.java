/*
 * Supplies one process-wide thread pool, sized from the CPU count, returned by instanceExecutor.
 */
package com.syvitia.sdk.service.request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 * 
 *
 */
public class IGGExcutor {
    // 1.核心线程数
    // 2.最大线程数
    // 3.线程空闲时间
    // 4.工作队列
    // 5.线程工厂
	
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int BASE_THREAD_COUNT = 1;
    private static final int CORE_POOL_SIZE = CPU_COUNT + BASE_THREAD_COUNT;
    /**
     * Example: with 4 processors the pool keeps 5 core threads and can grow to 9.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + BASE_THREAD_COUNT;
    /**
     * Threads beyond the core size start only once these 128 slots are full; when the queue and
     * all threads are busy, the default policy rejects new tasks with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Numbers threads from 1 with a counter shared by every thread this factory creates.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Threads above the core size end after one idle second.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);

    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }
}
