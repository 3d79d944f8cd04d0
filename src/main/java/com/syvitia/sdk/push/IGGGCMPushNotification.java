/*
 * Implements the GCM variant of the base push lifecycle as a lazily created singleton. Support
 * needs Play Services plus passing GCM device and manifest checks, the token comes from
 * GoogleCloudMessaging registered with the SDK's sender ID, and teardown closes that same client.
 * The gcm field is assigned only inside getPushToken, so onUninitialized needs a token fetch to
 * have run first.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

public class IGGGCMPushNotification extends IGGBasePushNotification {

	private static final String TAG = "GCMPush";

	private static IGGGCMPushNotification instance = null;
	private GoogleCloudMessaging gcm;

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public synchronized static IGGGCMPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGGCMPushNotification();
		}
		return instance;
	}

	private IGGGCMPushNotification() {
	}

	@Override
	public boolean isSupported() {
		boolean deviceSupported = false;

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// A failed device check leaves the result false, and a failed manifest check forces it
		// false even after the device check passed.
		if (ConnectionResult.SUCCESS == resultCode) {
			try {
				GCMRegistrar.checkDevice(context);

				deviceSupported = true;
			} catch (UnsupportedOperationException ex) {
				Log.e(TAG,
						"GCM does not been supported by this device, package com.google.android.gsf not found");
			} catch (Exception ex) {
				Log.e(TAG, "GCMRegistrar checkDevice Exception:" + ex.getMessage());
			}
			try {
				GCMRegistrar.checkManifest(context);
			} catch (IllegalStateException ex) {
				Log.e(TAG, "GCMRegistrar checkManifest IllegalStateException:" + ex.getMessage());
				deviceSupported = false;
			} catch (Exception ex) {
				Log.e(TAG, "GCMRegistrar checkManifest Exception:" + ex.getMessage());
				deviceSupported = false;
			}
		} else {
			Log.i(TAG,
					"This device GCM is not supported. No valid Google Play Services APK found");
		}

		return deviceSupported;
	}

	@Override
	public void initialize(String igg_id) {
		super.initialize(igg_id);
	}

	@Override
	protected String getPushType() {
		return IGGPushType.GCM.toString();
	}

	@Override
	public void onUninitialized() {
		gcm.close();
	}

	@Override
	protected void onNeedReregister() {
		// Re-runs initialize with the current session's IGG ID; this registers again because
		// SDKValueChanged cleared isInitialized first.
		initialize(IGGSession.currentSession.getIGGId());
	}

	@Override
	protected String getPushToken() {
		String token = "";
		try {
			gcm = GoogleCloudMessaging.getInstance(context);
			// On any exception the token stays "", which makes the base register skip the server
			// call.
			token = gcm.register(DRARIZO.sharedInstance().getGCMSenderId());
		} catch (Exception e) {
			Log.e(TAG, "gcmRegisterDevice Error :" + e.getMessage());
		}

		return token;
	}
}
