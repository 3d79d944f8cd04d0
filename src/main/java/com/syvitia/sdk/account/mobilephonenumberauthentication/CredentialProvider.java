package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * Supplies the keys the phone number requests are signed and sent with.
 */
public interface CredentialProvider {
    /**
     * Implementations choose the source; DefaultCredentialProvider reads the current session and
     * the SDK.
     */
    String getAccessKey();

    String getGameId();

    String getSecretKey();
}
