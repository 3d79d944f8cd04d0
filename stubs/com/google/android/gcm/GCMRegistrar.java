package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Stand-in for the GCM client library's checks. The stand-in device carries GCM; the app's
 * manifest is checked for what GCM needs: the permission &lt;package&gt;.permission.C2D_MESSAGE and a
 * receiver of com.google.android.c2dm.intent.RECEIVE that only GCM may send to.
 */
public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /**
     * This never throws; the real check throws UnsupportedOperationException on a device without
     * GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(packageName);
        for (ResolveInfo receiver : packageManager.queryBroadcastReceivers(receive, 0)) {
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.activityInfo.permission)) {
                return;
            }
        }
        throw new IllegalStateException("No receiver for com.google.android.c2dm.intent.RECEIVE guarded by com.google.android.c2dm.permission.SEND");
    }
}
