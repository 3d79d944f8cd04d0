package com.syvitia.sdk.realname;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/**
 * The current session's access key and IGG id, and the game id.
 */
public class DefaultRealNameVerificationCompatProxy implements IGGRealNameVerificationCompatProxy {
    @Override
    public String getAccessKey() {
        // Read on every call, so a new login shows at once; a current session must exist.
        return IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getIGGId() {
        return IGGSession.currentSession.getIGGId();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }
}
