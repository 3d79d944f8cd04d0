package com.syvitia.sdk.bean;

/**
 * The game server that the player plays on.
 */
public class IGGServerInfo {
    private final int serverId;

    public IGGServerInfo(int serverId) {
        // Set once here; there is no setter.
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }
}
