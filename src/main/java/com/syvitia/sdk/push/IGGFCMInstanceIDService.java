/*
 * Receives Firebase token refreshes and forwards each new token with the advertising ID to the FCM
 * push singleton, but only while a session with a non-null IGG ID exists.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.DeviceUtil;

public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {
	
	private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
		// Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        register(refreshedToken);
    }
    
    private void register(final String newRegisterId) {
		// The session check, advertising ID lookup and registration run off the callback's thread;
		// the singleton's register still drops the token if it is not initialized.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (IGGSession.currentSession != null && IGGSession.currentSession.getIGGId() != null){
					IGGFCMPushNotification.sharedInstance().register(newRegisterId, DeviceUtil.getAdvertisingId(getApplicationContext()));
				}
			}
		}).start();
    }
}
