package com.syvitia.android.core.model;

/**
 * Posted by the browser side to the service: 1 starts polling, 2 clears the red dot.
 */
public class FromBrowserMessage {
    /**
     * Only 1 and 2 have a meaning; no other value is checked here.
     */
    public int action;

    public FromBrowserMessage(int action) {
        this.action = action;
    }
}
