package com.syvitia.sdk.marketing;

/**
 * Supplies the game id that Adwords events are reported for.
 */
public interface IGGAdwordsEventReporterCompatProxy {
    String getGameId();
}
