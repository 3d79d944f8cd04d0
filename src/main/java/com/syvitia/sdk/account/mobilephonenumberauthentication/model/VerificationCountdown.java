package com.syvitia.sdk.account.mobilephonenumberauthentication.model;

/**
 * A sent verification code: the seconds until another may be sent.
 */
public class VerificationCountdown {
    /**
     * In seconds, fixed at construction.
     */
    private final int countdown;

    public VerificationCountdown(int countdown) {
        this.countdown = countdown;
    }

    public int getCountdown() {
        return countdown;
    }
}
