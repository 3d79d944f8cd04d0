/*
 * Stores in a local storage named igg_app_profile the install's first start-up time and its first
 * and latest login times, each as epoch milliseconds from System.currentTimeMillis. Every method
 * opens the storage from DRARIZO's application at the moment of the call, so the instance keeps no
 * state of its own.
 */
package com.syvitia.sdk;

import com.syvitia.util.LocalStorage;

/**
 * Keeps when the app first started up and when it last logged in.
 */
public class IGGAppProfile {
    private static final String STORAGE_NAME = "igg_app_profile";
    private static final String LAST_LOGIN_KEY = "LAST_LOGIN";
    private static final IGGAppProfile instance = new IGGAppProfile();

    public static IGGAppProfile sharedInstance() {
        return instance;
    }

    /**
     * A new LocalStorage on every call; nothing is cached in the instance.
     */
    private LocalStorage storage() {
        return new LocalStorage(DRARIZO.sharedInstance().getApplication(), STORAGE_NAME);
    }

    /**
     * Records the first start-up of the install.
     */
    public void initialize() {
        LocalStorage storage = storage();
        // Written only when the key is absent, so every later call keeps the first value.
        if (!storage.keyExists(DRARIZO.PreferenceKeys.FIRST_START_UP)) {
            storage.writeLong(DRARIZO.PreferenceKeys.FIRST_START_UP, System.currentTimeMillis());
        }
    }

    public void updateLastLoginTime() {
        LocalStorage storage = storage();
        long now = System.currentTimeMillis();
        // FIRST_LOGIN is set once, on the first call; LAST_LOGIN_KEY is overwritten on every call,
        // both with the same now.
        if (!storage.keyExists(DRARIZO.PreferenceKeys.FIRST_LOGIN)) {
            storage.writeLong(DRARIZO.PreferenceKeys.FIRST_LOGIN, now);
        }
        storage.writeLong(LAST_LOGIN_KEY, now);
    }
}
