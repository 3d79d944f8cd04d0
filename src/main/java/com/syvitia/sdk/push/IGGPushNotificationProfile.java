/*
 * Stores the device's latest push registration in the LocalStorage area
 * "igg_push_notification_profile": the IGG id, the registration id, the game id and the app
 * version code. storePushNotificationInfos writes all four values together. Only the registration
 * id is read back, through currentRegId.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The device's last push registration, kept on the device.
 */
public class IGGPushNotificationProfile {
    private static final String STORAGE_NAME = "igg_push_notification_profile";
    private static final String IGG_ID_KEY = "igg_id";
    private static final String REG_ID_KEY = "reg_id";
    private static final String GAME_ID_KEY = "game_id";
    private static final String APP_VERSION_KEY = "app_version";

    private final LocalStorage storage;

    public IGGPushNotificationProfile(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * @return the registration id stored last, "" when there is none.
     */
    public String currentRegId() {
        return storage.readString(REG_ID_KEY);
    }

    /**
     * Overwrites all four keys on each call, so the stored values come from the same registration.
     */
    public void storePushNotificationInfos(String iggId, String regId, String gameId, int appVersionCode) {
        storage.writeString(IGG_ID_KEY, iggId);
        storage.writeString(REG_ID_KEY, regId);
        storage.writeString(GAME_ID_KEY, gameId);
        storage.writeInt(APP_VERSION_KEY, appVersionCode);
    }
}
