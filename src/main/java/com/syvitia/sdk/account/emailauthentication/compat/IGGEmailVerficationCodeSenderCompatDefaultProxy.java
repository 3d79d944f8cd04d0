package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/**
 * The running SDK's keys; the access key is "" while there is no current session.
 */
public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {
    /**
     * Keys are read on each call, so they follow the running SDK and the current session rather
     * than being fixed at construction.
     */
    @Override
    public String getSecretKey() {
        return DRARIZO.sharedInstance().getSecretKey();
    }

    @Override
    public String getAccesskey() {
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }
}
