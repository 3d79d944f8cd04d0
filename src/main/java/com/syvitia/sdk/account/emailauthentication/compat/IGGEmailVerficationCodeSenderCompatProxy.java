package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * Supplies the keys the email verification requests are signed and sent with.
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {
    /**
     * Implementations choose the source; the default proxy reads the running SDK.
     */
    String getSecretKey();

    /**
     * The default proxy gives "" here while there is no current session.
     */
    String getAccesskey();

    String getGameId();
}
