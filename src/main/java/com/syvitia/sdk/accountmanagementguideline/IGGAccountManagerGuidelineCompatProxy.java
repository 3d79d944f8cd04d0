package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.List;

/**
 * Supplies the login types the game offers and the session the guideline works on.
 */
public interface IGGAccountManagerGuidelineCompatProxy {
    /**
     * The default proxy lists every login type except NONE.
     */
    List<String> getSupportedLoginTypes();

    IGGSession getIGGSession();
}
