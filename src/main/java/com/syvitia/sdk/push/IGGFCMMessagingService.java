package com.syvitia.sdk.push;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the cloud messages sent through Firebase; the game's subclass names the handler that
 * turns them into notifications. A message's data carry "msg" (the text), "m_qid" (its id) and
 * "m_display".
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "IGGFCMMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.i(TAG, "onMessageReceived:" + data);
        // A key the message lacks gives null here, and the handler receives that null as it is.
        boolean handled = getIGGPushMessageHandler().generateNotification(getApplicationContext(), data.get("msg"),
                data.get("m_qid"), data.get("m_display"), getLaunchActivity());
        Log.i(TAG, "handled:" + handled);
    }

    private Class<?> getLaunchActivity() {
        // A package without a launch intent gives null here. The exception that follows lands in
        // the catch, so the handler gets a null activity.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            return Class.forName(launchIntent.getComponent().getClassName());
        } catch (Exception e) {
            Log.w(TAG, "no launch activity", e);
            return null;
        }
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();
}
