package com.syvitia.sdk.marketing;

import com.syvitia.sdk.DRARIZO;

/**
 * The game id of the running SDK.
 */
public class IGGAdwordsEventReporterCompatDefaultProxy implements IGGAdwordsEventReporterCompatProxy {
    @Override
    public String getGameId() {
        // Read on every call, so a game id set later is picked up.
        return DRARIZO.sharedInstance().getGameId();
    }
}
