package com.android.trivialdrives.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper's receiver of the store's "purchases updated" broadcast.
 * The project only declares a field of this type; the stand-in store sends no broadcast.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * This does nothing, while the helper's receiver calls its listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
