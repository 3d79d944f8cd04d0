package com.syvitia.android.core.model;

/**
 * Community pages and the red-dot polling interval in seconds.
 */
public class ConfigModel {
    /**
     * Seconds, so 30 means 30000 ms for a millisecond timer.
     */
    public int nextReqTime;
    public String communityHomePage;
    public String personalHomePage;
}
