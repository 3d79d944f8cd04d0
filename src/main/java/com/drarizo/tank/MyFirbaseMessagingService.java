/*
 * FCM service that gives the SDK a push handler. The handler takes its title from the app name and
 * its icon from the app icon, and it routes every incoming message through IGGPushMessage.notify.
 */
package com.drarizo.tank;

import android.content.Context;

import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.push.IGGPushMessageHandler;

public class MyFirbaseMessagingService extends IGGFCMMessagingService {

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(this.getApplicationContext()){
            @Override
            protected String notificationTitle() { return MyFirbaseMessagingService.this.getApplicationContext().getString(R.string.app_name); }
            @Override
            protected int notificationIcon() { return MyFirbaseMessagingService.this.getApplicationInfo().icon; }
            @Override
            protected boolean generateNotification(Context context, String data, String qid, String display, Class<?> launchActivity) {
                IGGPushMessage remoteMessage = new IGGPushMessage(data,"",qid,"");
                remoteMessage.notify(context, IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), this.notificationIcon(), this.notificationTitle());
                return true;
            }
        };
    }
}
