package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for Firebase's receiver of cloud messages (com.google.android.c2dm.intent.RECEIVE, sent
 * by the platform only): it hands the message's data on to the app's service for
 * com.google.firebase.MESSAGING_EVENT.
 */
public class FirebaseInstanceIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(event, 0);
        if (service == null) {
            return;
        }
        event.setClassName(context, service.serviceInfo.name);
        if (intent.getExtras() != null) {
            event.putExtras(intent.getExtras());
        }
        context.startService(event);
    }
}
