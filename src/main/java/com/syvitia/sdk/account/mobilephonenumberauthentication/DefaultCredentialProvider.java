package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/**
 * The running SDK's keys; the access key is "" while there is no current session.
 */
public class DefaultCredentialProvider implements CredentialProvider {
    /**
     * Looked up on every call, so the next request sees a login or logout.
     */
    @Override
    public String getAccessKey() {
        return IGGSession.currentSession == null ? "" : IGGSession.currentSession.getAccesskey();
    }

    @Override
    public String getGameId() {
        return DRARIZO.sharedInstance().getGameId();
    }

    @Override
    public String getSecretKey() {
        return DRARIZO.sharedInstance().getSecretKey();
    }
}
