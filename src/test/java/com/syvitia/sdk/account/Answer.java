package com.syvitia.sdk.account;

import com.drarizo.tank.Wait;

/**
 * What one callback handed back; get waits for it.
 */
public final class Answer {
    private volatile Object[] args;

    public void set(Object... args) {
        // The volatile write makes the array visible to get on another thread. A later call
        // replaces it.
        this.args = args;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int i) throws InterruptedException {
        Wait.until(() -> args != null);
        return (T) args[i];
    }
}
