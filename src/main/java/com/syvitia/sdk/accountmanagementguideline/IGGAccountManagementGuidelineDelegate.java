package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

/**
 * Told when the current session expires.
 */
public interface IGGAccountManagementGuidelineDelegate {
    /**
     * session is the session that expired.
     */
    void onSessionExpired(IGGSession session);
}
