package com.syvitia.android.core.model;

/**
 * The server's envelope: {"code":1,"msg":"...","obj":...}; code 1 is success.
 */
public class BaseModel<T> {
    /**
     * Any value other than 1, including 0, means failure.
     */
    private int code;
    private String msg;
    private T obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}
