package com.syvitia.sdk.eventcollection;

/**
 * Supplies the ids that event packets carry.
 */
public interface IGGEventCollectionCompatProxy {
    /**
     * The default implementation returns null when there is no current session.
     */
    String getIGGID();

    String getGameId();
}
