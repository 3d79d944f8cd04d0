/*
 * Adapts an Rx subscription to an ApiCallBack: each envelope's code, msg and obj go on as they
 * stand, and onCompleted does nothing, so a call that ends without an item never reaches the
 * callback.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.model.BaseModel;

import rx.Subscriber;

/**
 * Hands the server's envelope to an ApiCallBack; a failed request arrives as code -1.
 */
public class WgSubscriber<T> extends Subscriber<BaseModel<T>> {
    private final ApiCallBack<T> callBack;

    public WgSubscriber(ApiCallBack<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf turns a null exception message into the text "null".
        callBack.onResult(-1, String.valueOf(e.getMessage()), null);
    }

    @Override
    public void onNext(BaseModel<T> model) {
        callBack.onResult(model.getCode(), model.getMsg(), model.getObj());
    }
}
