package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Keeps the values the push service needs on the device, such as the game id.
 */
public class IGGGeTuiPushStorageService {
    private static final String STORAGE_NAME = "igg_getui_push_storage";
    private static final String GAME_ID_KEY = "game_id";

    private final LocalStorage storage;

    public IGGGeTuiPushStorageService(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * Uses its own storage name, so the other push values stay untouched.
     */
    public void setGameId(String gameId) {
        storage.writeString(GAME_ID_KEY, gameId);
    }
}
