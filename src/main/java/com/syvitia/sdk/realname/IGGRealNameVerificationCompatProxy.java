package com.syvitia.sdk.realname;

/**
 * Supplies the ids the real-name verification is asked for.
 */
public interface IGGRealNameVerificationCompatProxy {
    String getAccessKey();

    String getIGGId();

    String getGameId();
}
