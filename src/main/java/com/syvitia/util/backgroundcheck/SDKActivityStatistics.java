/*
 * Holds a lazily created, process-wide counter that SDKMultiDexApplication overwrites with its
 * count of started activities; the getter and setter are not synchronized.
 */
package com.syvitia.util.backgroundcheck;

/**
 * app 生命周期统计
 */

public class SDKActivityStatistics {
    private static SDKActivityStatistics instance;

    private int count;

    public static synchronized SDKActivityStatistics sharedInstance() {
        if (null == instance) {
            instance = new SDKActivityStatistics();
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
