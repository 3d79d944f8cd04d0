package com.syvitia.sdk.account;

/**
 * Told when the current session expires.
 */
public interface IGGLoginDelegate {
    /**
     * session is the session that expired.
     */
    void onSessionExpired(IGGSession session);
}
