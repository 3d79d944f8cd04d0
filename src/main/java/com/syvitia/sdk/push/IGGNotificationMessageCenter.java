package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The SDK's push message center and its settings.
 */
public class IGGNotificationMessageCenter {
    private static final IGGNotificationMessageCenter instance = new IGGNotificationMessageCenter();

    private final Config config = new Config();
    private Context context;

    public static IGGNotificationMessageCenter sharedInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so an activity passed in is not held beyond its life.
        this.context = context.getApplicationContext();
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Push settings, kept on the device: with custom handling on, the game handles push messages
     * itself and the SDK posts no notification.
     */
    public static class Config {
        private static final String STORAGE_NAME = "igg_push_message_config";
        private static final String CUSTOM_HANDLE_KEY = "custom_handle";

        /**
         * Each call opens the storage by name, so Config holds no state of its own and any context
         * of the app sees the same value.
         */
        public void setCustomHandle(Context context, boolean customHandle) {
            new LocalStorage(context, STORAGE_NAME).writeBoolean(CUSTOM_HANDLE_KEY, customHandle);
        }

        public boolean isCustomHandle(Context context) {
            return new LocalStorage(context, STORAGE_NAME).readBoolean(CUSTOM_HANDLE_KEY);
        }
    }
}
