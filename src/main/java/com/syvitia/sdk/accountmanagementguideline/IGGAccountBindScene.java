package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/**
 * The account binding scene of the account management guideline, shown in the given context.
 */
public class IGGAccountBindScene {
    /**
     * The context the scene is shown in; the class holds nothing else.
     */
    private final Context context;

    public IGGAccountBindScene(Context context) {
        this.context = context;
    }
}
