package com.amazon.device.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Amazon Appstore SDK's receiver of the Appstore's notices
 * (com.amazon.inapp.purchasing.NOTIFY), which the app declares in its manifest: it hands the
 * answers waiting to the registered listener.
 */
public class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PurchasingService.deliver();
    }
}
