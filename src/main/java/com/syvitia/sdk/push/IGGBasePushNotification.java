/*
 * Drives the push-token registration lifecycle shared by concrete push providers. initialize
 * stores the IGG ID and, on its first call when the subclass reports support, fetches a token on a
 * background thread and sends it with the advertising ID to IGGMobileDeviceService. The service
 * calls back with the outcome, which is broadcast under IGG_PUSH_SERVICE_STATE_ACTION and, on
 * success, saved to IGGPushNotificationProfile; a successful unregistration empties the profile
 * the same way. The isInitialized flag gates both register overloads and unRegister, so they do
 * nothing before initialize or after teardown. Subclasses supply the push type, the token, the
 * support check and teardown.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOObservior;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IGGBasePushNotification implements DRARIZOObservior, IIGGPushNotification,
		IGGMobileDeviceService.DeviceRegistrationListener, IGGMobileDeviceService.DeviceUnregistrationListener {

	private static final String TAG = "IGGBasePushNotification";

	public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
	public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";

	protected Context context;
	private IGGMobileDeviceService mobileDeviceService;
	private IGGPushNotificationProfile pushNotificationProfile;
	/**
	 * Set by initialize or by the five-argument register, and sent with every registration
	 * request.
	 */
	private String IGGID;
	private String registrationId;
	/**
	 * Flipped to true only by initialize's compareAndSet and back to false only by
	 * uninitializePushService, so registration starts once per initialized period.
	 */
	protected AtomicBoolean isInitialized = new AtomicBoolean(false);
	/**
	 * Filled by registerReceiver; onDestroy unregisters every entry and empties the list.
	 */
	private ArrayList<BroadcastReceiver> registeredMessageReceivers;
    private String gameId = "";

	public IGGBasePushNotification() {
		// Subscribes before anything else so SDKValueChanged fires for later value changes.
		DRARIZO.sharedInstance().addValueObservor(this);
		context = DRARIZO.sharedInstance().getApplication();
		mobileDeviceService = new IGGMobileDeviceService();
		pushNotificationProfile = new IGGPushNotificationProfile(context);

		registeredMessageReceivers = new ArrayList<>();
	}

    // Called when an observed SDK value changes; the push service is re-registered.
    public void SDKValueChanged(String key, String value) {
        // Passing false skips server unregistration but clears isInitialized, which lets the
        // subclass's re-registration get through initialize's compareAndSet again.
        uninitializePushService(false);
        onNeedReregister();
    }

    /**
     * Initializes the push service for the given IGG ID.
     */
    public void initialize(String iggid) {
        IGGID = iggid;
        // A second initialize call while already initialized only updates IGGID and starts no new
        // registration.
        if (isInitialized.compareAndSet(false, true)) {
            if (isSupported()) {
                register();
            }
        }
    }

    private void register() {
        // getPushToken may do network work, so the token fetch and registration run on a new
        // thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registrationId = getPushToken();
                Log.i(TAG, "registrationId :" + registrationId);
				Log.e(TAG, "IGGID:" + IGGID);
                // A null or empty token ends the attempt with no server call and no state
                // broadcast.
                if (!TextUtils.isEmpty(registrationId)) {
                    register(registrationId, DeviceUtil.getAdvertisingId(DRARIZO.sharedInstance().getApplication()));
                }
            }
        }).start();
    }

    public void register(String newRegisterId, String advertiserId) {
        // Drops token updates that arrive before initialize or after teardown.
        if (!isInitialized.get()) {
        	return;
		}

        registrationId = newRegisterId;
        gameId = DRARIZO.sharedInstance().getGameId();
        Log.i(TAG, "retry  register:" + registrationId);
        // The old-ID argument comes from getCommitOldRegId, so it is empty when the token has not
        // changed.
        mobileDeviceService.registerDevice(getPushType(), newRegisterId, getCommitOldRegId(newRegisterId, pushNotificationProfile.currentRegId()), IGGID, advertiserId, this);
    }

    public void register(Context context, String gameToken, String iggid, String gameId, String advertiserId) {
        if (!isInitialized.get()) {
            return;
        }

		this.context = context;
		// Replaces the constructor's profile with one bound to the passed context, so the old ID
		// is read from and later stored through it.
		pushNotificationProfile = new IGGPushNotificationProfile(context);
		registrationId = gameToken;
		this.IGGID = iggid;
		this.gameId = gameId;

		Log.i(TAG, "retry  register:" + registrationId);
		mobileDeviceService.registerDevice(this.context, this.gameId, getPushType(), registrationId, getCommitOldRegId(gameToken, pushNotificationProfile.currentRegId()), IGGID, advertiserId, this);
    }

    /**
     * 比较新 registerId与老的是否相同，若不同，重新注册时返回旧 registerId。
     */
    private String getCommitOldRegId(String newRegId, String oldRegId) {
        String result;
        // Example: new "a", stored "a" gives ""; new "b", stored "a" gives "a"; new "b", stored
        // null gives null, turned into "" below.
        if (TextUtils.equals(newRegId, oldRegId)) {
            result = "";
        } else {
            result = oldRegId;
        }
        if (null == result) {
            result = "";
        }
        return result;
    }

	/**
	 * Broadcasts the registration result and, on success, stores the
	 * registration details in the profile.
	 */
	public void onDeviceRegistrationFinished(IGGException exception) {
		if (exception.isNone())
        {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_SUCCESS);
            // Stores the fields as they are when the callback arrives, with the app version read
            // from the current context.
            storePushNotificationInfos(IGGID, registrationId, gameId, DeviceUtil.getAppVersionCode(context));
        }
        else
        {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL);
        }
	}

	public void uninitialize() {
		DRARIZO.sharedInstance().removeValueObservor(this);
		uninitializePushService(true);
	}

	private void uninitializePushService(boolean unregisterServer) {
		// unRegister runs while the flag is still set; it does nothing once the flag is clear.
		if (unregisterServer) {
			unRegister(getRegistrationId());
		}
		// onUninitialized runs at most once per initialized period; a second call finds the flag
		// already clear.
		if (isInitialized.compareAndSet(true, false)) {
			if (isSupported()) {
				onUninitialized();
			}
		}
	}

	public void onDestroy() {
		unregisterMessageReceivers();
	}

    /**
     * @return The current cached registration Id in the
     *         IGGPushNotificationProfile.
     */
    private String getRegistrationId() {
        return pushNotificationProfile.currentRegId();
    }

    public void unRegister(String oldRegId)
    {
		if (!isInitialized.get()) {
			return;
		}

		if (!TextUtils.isEmpty(oldRegId)) {
            // The outcome arrives in onDeviceUnregistrationFinished; an empty stored ID means no
            // request and no broadcast.
            mobileDeviceService.unregisterDevice(oldRegId, this);
        }
    }

	public void onDeviceUnregistrationFinished(IGGException e) {
		if (e.isNone()) {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_SUCCESS);
			// Overwrites the stored registration with empty strings and version 0.
			storePushNotificationInfos("", "", "", 0);
		} else {
			notifyState(IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_UNINIT_FAIL);
        }
    }

	public void storePushNotificationInfos(String IGGID, String registrationId, String gameId, int appVersion){

        if (pushNotificationProfile == null){
            Log.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        pushNotificationProfile.storePushNotificationInfos(IGGID, registrationId, gameId, appVersion);
    }

	/**
	 * Codes sent as the int extra under IGG_PUSH_SERVICE_STATE_EXTRA_KEY: negative for failure,
	 * positive for success.
	 */
	public static class IGG_PUSH_SERVICE_STATE
	{
		public static final int PUSH_SERVICE_INIT_FAIL = -1;
		public static final int PUSH_SERVICE_UNINIT_FAIL = -2;
		public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
		public static final int PUSH_SERVICE_UNINIT_SUCCESS = 2;
	}

	private void notifyState(int state)
	{
		Log.i(TAG, "notifyState:" + state);
		// Without a context the state is only logged, not broadcast.
		if (context == null){
			Log.w(TAG, "notifyState:context == null");
			return;
		}
		Intent intent = new Intent(IGG_PUSH_SERVICE_STATE_ACTION);
		intent.putExtra(IGG_PUSH_SERVICE_STATE_EXTRA_KEY, state);
		context.sendBroadcast(intent);
	}

	private void unregisterMessageReceivers() {
		for (BroadcastReceiver receiver : registeredMessageReceivers) {
			if (receiver != null) {
				// Each unregistration is caught separately so one failing receiver, such as one
				// already unregistered, does not stop the rest.
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		registeredMessageReceivers.clear();
	}

	public void registerReceiver(BroadcastReceiver receiver) {
		// Registered receivers hear only the state broadcasts sent by notifyState.
		context.registerReceiver(receiver, new IntentFilter(
				IGG_PUSH_SERVICE_STATE_ACTION));
		registeredMessageReceivers.add(receiver);
	}

	/**
	 * Called after an observed SDK value change, once local teardown has cleared isInitialized.
	 */
	protected abstract void onNeedReregister();

	protected abstract String getPushType();

	/**
	 * Called on the background thread started by register(); an empty result skips registration.
	 */
	protected abstract String getPushToken();


	/**
	 * Called only when the flag was set and isSupported still reports true.
	 */
	protected abstract void onUninitialized();

}
