/*
 * Receives a finished login: its IGGException and the resulting session.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

public interface IGGLoginListener {
    void onLoginFinished(IGGException exception, IGGSession session);
}
