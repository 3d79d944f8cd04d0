package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.backgroundcheck.SDKActivityStatistics;

/**
 * Tells the push server how a message reached the player: while the app was in the foreground
 * (online) or not (offline).
 */
public class IGGMessageMarker {
    private static final String TAG = "IGGMessageMarker";

    /**
     * @return the message state for the app's state now: online arrival while one of its
     *         activities is started, offline arrival otherwise.
     */
    public static String getAPPState(Context context) {
        // A count above 0 means at least one activity is started. The state is taken when this is
        // called, not when the message was sent.
        if (SDKActivityStatistics.sharedInstance().getCount() > 0) {
            return IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
        }
        return IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
    }

    /**
     * Marks the message named by the extras "messageId" and "messageState" on the server.
     */
    public static void onMessage(Intent intent) {
        // An extra the intent lacks gives null, and that null is sent to the server as it is.
        final String messageId = intent.getStringExtra("messageId");
        final String state = intent.getStringExtra("messageState");
        new IGGMobileDeviceService().markMessage(messageId, state, new IGGMobileDeviceService.MessageMarkingListener() {
            @Override
            public void onMessageMarkingFinished(IGGException exception) {
                // Only logs the outcome; a failed marking is not retried here.
                Log.i(TAG, "message " + messageId + " marked " + state + ": " + (exception.isNone() ? "ok" : exception.getCode()));
            }
        });
    }
}
