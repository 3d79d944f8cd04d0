/*
 * Default guideline proxy: it derives the login types from DRARIZOConstant.IGGLoginType and reads
 * the session from IGGSession.currentSession. Both are computed on each call.
 */
package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Every login type the SDK knows, and the current session.
 */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {
    @Override
    public List<String> getSupportedLoginTypes() {
        // A new list each call, in the order of IGGLoginType.values(), with each type mapped
        // through getLoginTypeValue.
        List<String> types = new ArrayList<String>();
        for (DRARIZOConstant.IGGLoginType type : DRARIZOConstant.IGGLoginType.values()) {
            if (type != DRARIZOConstant.IGGLoginType.NONE) {
                types.add(DRARIZOConstant.IGGLoginType.getLoginTypeValue(type));
            }
        }
        return types;
    }

    @Override
    public IGGSession getIGGSession() {
        // Read live on each call rather than captured at construction.
        return IGGSession.currentSession;
    }
}
