/*
 * Turns a broadcast carrying "title" and "content" extras into a system notification that opens
 * the app's launcher activity when tapped. It shares IGGPushMessage.NotificationNum with
 * IGGPushMessage, using the current value as both request code and notification id and then
 * advancing it.
 */
package com.drarizo.tank;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 显示通知
        PackageManager pkManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Only the app icon is needed from this lookup. If the lookup fails, the method
            // returns without posting anything.
            applicationInfo = pkManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Bundle bundle = intent.getExtras();
        Intent intentInstance = new Intent(context, IGGPushMessage.getLaunchActivity(context));
        intentInstance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The counter as request code together with FLAG_UPDATE_CURRENT gives each notification
        // its own PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on API 31 and
        // later.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, IGGPushMessage.NotificationNum, intentInstance,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        // From Oreo on, a builder needs a channel id, and this one uses "Channel_Default". Earlier
        // versions use the channel-less builder with the same content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, "Channel_Default")
                    .setContentTitle((String) bundle.get("title"))
                    .setContentText((String) bundle.get("content"))
                    .setSmallIcon(applicationInfo.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), applicationInfo.icon))
                    .setContentIntent(mainPendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle((String) bundle.get("title"))
                    .setContentText((String) bundle.get("content"))
                    .setSmallIcon(applicationInfo.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), applicationInfo.icon))
                    .setContentIntent(mainPendingIntent)
                    .build();
        }
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment keeps the id equal to the request code used above and advances the shared
        // counter for the next post.
        manager.notify(IGGPushMessage.NotificationNum++, notification);
    }
}
