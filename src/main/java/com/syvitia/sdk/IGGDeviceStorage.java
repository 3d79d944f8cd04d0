package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps the device id (the JSON of DRARIZO.IGGDeviceIdInfo) and whether it was made on an
 * emulator.
 */
public class IGGDeviceStorage {
    private static final String STORAGE_NAME = "igg_device_storage";
    private static final String DEVICE_UID_KEY = "device_uid";
    private static final String EMULATOR_KEY = "is_emulator";

    /**
     * Device id and emulator flag share this one storage, named igg_device_storage.
     */
    private final LocalStorage storage;

    public IGGDeviceStorage(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * Overwrites any stored id; the emulator flag is written separately.
     */
    public void setDeviceUID(String deviceUID) {
        storage.writeString(DEVICE_UID_KEY, deviceUID);
    }

    /**
     * "" while no device id is stored.
     */
    public String currentDeviceUID() {
        return storage.readString(DEVICE_UID_KEY);
    }

    public void setEmulatorFlag(boolean isEmulator) {
        storage.writeBoolean(EMULATOR_KEY, isEmulator);
    }
}
