/*
 * Joins a BaseModel observable to a WgSubscriber so the request works on the given ThreadExecutor
 * and the subscriber hears back on the main thread through UIThread's scheduler.
 */
package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.net.WgSubscriber;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Runs a request on the executor and delivers its answer on the main thread.
 */
public class Runner {
    private final ThreadExecutor threadExecutor;
    private final UIThread uiThread;

    public Runner(ThreadExecutor threadExecutor, UIThread uiThread) {
        this.threadExecutor = threadExecutor;
        this.uiThread = uiThread;
    }

    public <T> void execute(Observable<BaseModel<T>> observable, WgSubscriber<T> subscriber) {
        // subscribeOn moves the subscription, and so the request itself, onto threadExecutor;
        // observeOn then delivers onNext, onError and onCompleted through uiThread's scheduler.
        observable.subscribeOn(Schedulers.from(threadExecutor))
                .observeOn(uiThread.getScheduler())
                .subscribe(subscriber);
    }
}
