/*
 * Receives a verification code send: its IGGException and countdown result.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailVerficationCodeSenderListener {
    void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result);
}
