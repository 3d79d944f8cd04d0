package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/**
 * The email password reset scene of the account management guideline, shown in the given context.
 */
public class IGGEmailPasswordResetScene {
    private final Context context;

    public IGGEmailPasswordResetScene(Context context) {
        this.context = context;
    }
}
