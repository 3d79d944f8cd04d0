package com.syvitia.sdk.account.emailauthentication;

/**
 * A sent verification code: the seconds until another may be sent.
 */
public class IGGEmailVerficationCodeSenderResult {
    /**
     * In seconds; stays 0 until setCountdown is called.
     */
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
