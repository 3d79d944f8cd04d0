/*
 * Runs submitted Runnables on a ThreadPoolExecutor that is backed by an unbounded
 * LinkedBlockingQueue and a factory producing sequentially named threads. The no-argument
 * constructor sets 3 core threads, and the int constructor sets a fixed pool of the given size.
 * Both constructors build their own queue, factory and executor, so each instance owns a separate
 * pool.
 */
package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MainTaskExecutor implements ThreadExecutor {
    private static final int INITIAL_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 7;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private final ThreadPoolExecutor threadPoolExecutor;

    private final ThreadFactory threadFactory;

    private final BlockingQueue<Runnable> myWorkQueue;

    @Inject
    public MainTaskExecutor() {
        // Because the queue is unbounded, ThreadPoolExecutor never needs to grow past the core
        // size. In practice the pool stays at 3 threads, and further tasks wait in the queue.
        myWorkQueue = new LinkedBlockingQueue<Runnable>();
        threadFactory = new TaskThreadFactory();
        threadPoolExecutor = new ThreadPoolExecutor(INITIAL_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                myWorkQueue,
                threadFactory);
    }

    @Inject
    public MainTaskExecutor(int threadPoolSize) {
        myWorkQueue = new LinkedBlockingQueue<Runnable>();
        threadFactory = new TaskThreadFactory();
        // Core and maximum sizes are equal, so the pool size is fixed, and the keep-alive time
        // applies to no thread.
        threadPoolExecutor = new ThreadPoolExecutor(threadPoolSize,
                threadPoolSize,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                myWorkQueue,
                threadFactory);
    }


    @Override
    public void execute(Runnable runnable) {
        // A null task fails at once with IllegalArgumentException instead of reaching the pool.
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        if (runnable != null) {
            this.threadPoolExecutor.execute(runnable);
        }

    }

    private static class TaskThreadFactory implements ThreadFactory {
        private static final String THREAD_NAME = "pocketlive_";
        private int counter = 0;


        @Override
        public Thread newThread(Runnable runnable) {
            // Names run "pocketlive_0", "pocketlive_1" and so on, in order of thread creation
            // within this factory.
            return new Thread(runnable, THREAD_NAME + counter++);
        }
    }
}
