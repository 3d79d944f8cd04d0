package com.syvitia.sdk.push;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.account.IGGSession;

/**
 * Push through Firebase Cloud Messaging: the device registers its FCM token, and again with each
 * new token (IGGFCMInstanceIDService).
 */
public class IGGFCMPushNotification extends IGGBasePushNotification {

	private static IGGFCMPushNotification instance = null;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static IGGFCMPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGFCMPushNotification();
		}
		return instance;
	}

	private IGGFCMPushNotification() {
	}

	@Override
	public boolean isSupported() {
		// Any result other than SUCCESS, such as an update being needed, counts as unsupported.
		return ConnectionResult.SUCCESS == GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}

	@Override
	protected String getPushType() {
		return IGGPushType.FCM.toString();
	}

	@Override
	protected String getPushToken() {
		return FirebaseInstanceId.getInstance().getToken();
	}

	@Override
	protected void onUninitialized() {
		// Firebase keeps no connection of the SDK's to close.
	}

	@Override
	protected void onNeedReregister() {
		// Registers again for the current session's IGG id, so a current session must exist when
		// this runs.
		initialize(IGGSession.currentSession.getIGGId());
	}
}
