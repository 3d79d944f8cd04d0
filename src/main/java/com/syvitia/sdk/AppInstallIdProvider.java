package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.util.UUID;

/**
 * The ids of this install: the app install id (UIID), made once by init, and the device UUID,
 * made once by generateUUID. Both stay for the life of the install.
 */
public class AppInstallIdProvider {
    private static final String STORAGE_NAME = "igg_app_install_id";
    private static final String INSTALL_ID_KEY = "app_install_id";
    private static final String UUID_KEY = "uuid";

    private final Context context;
    private final LocalStorage storage;

    public AppInstallIdProvider(Context context) {
        this.context = context;
        // Its own storage file, apart from the SDK's other saved state.
        this.storage = new LocalStorage(context, STORAGE_NAME);
    }

    public void init() {
        // Written once. Later calls keep the first id.
        if (!storage.keyExists(INSTALL_ID_KEY)) {
            storage.writeString(INSTALL_ID_KEY, UUID.randomUUID().toString());
        }
    }

    public String getAppInstallId() {
        return storage.readString(INSTALL_ID_KEY);
    }

    /**
     * Returns the device UUID, making it on the first call.
     */
    public String generateUUID() {
        if (!storage.keyExists(UUID_KEY)) {
            // Written only when missing, so every call returns the same UUID.
            storage.writeString(UUID_KEY, UUID.randomUUID().toString());
        }
        return getUUID();
    }

    /**
     * The device UUID, or "" while none has been made.
     */
    public String getUUID() {
        return storage.readString(UUID_KEY);
    }

    public String getGaid() {
        return DeviceUtil.getAdvertisingId(context);
    }
}
