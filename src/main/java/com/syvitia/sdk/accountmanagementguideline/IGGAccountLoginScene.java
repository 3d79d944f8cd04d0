package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/**
 * The account login scene of the account management guideline, shown in the given context.
 */
public class IGGAccountLoginScene {
    /**
     * The context the scene is shown in; the class holds nothing else.
     */
    private final Context context;

    public IGGAccountLoginScene(Context context) {
        this.context = context;
    }
}
