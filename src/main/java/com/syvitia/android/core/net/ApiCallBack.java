package com.syvitia.android.core.net;

import a.a.a.b.a.CallbackHandler;

/**
 * Receives one server answer on the main thread (Runner delivers it there): code 1 is success,
 * anything else a failure with its message. The handler names the caller's side and may be null.
 */
public abstract class ApiCallBack<T> {

    /**
     * The handler is not kept.
     */
    public ApiCallBack(CallbackHandler handler) {
    }

    /**
     * On a failed request WgSubscriber passes code -1 and null data.
     */
    public abstract void onResult(int code, String msg, T data);
}
