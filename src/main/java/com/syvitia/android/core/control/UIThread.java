/*
 * Wraps a main-looper Handler as an RxJava scheduler, so work scheduled on it runs as posts to the
 * main thread.
 */
package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Scheduler for the main thread, where results reach the views.
 */
public class UIThread {
    private final Scheduler scheduler;

    public UIThread() {
        // Bound to the main looper explicitly, so the scheduler targets the main thread whatever
        // thread constructs UIThread.
        final Handler handler = new Handler(Looper.getMainLooper());
        scheduler = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                // post queues the runnable for the main thread and returns at once, even when
                // called on the main thread.
                handler.post(runnable);
            }
        });
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
