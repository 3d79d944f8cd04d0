package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client. The registration token is made on the device, one
 * per sender id, and kept in the app's preferences, so a later register gives the same token.
 */
public class GoogleCloudMessaging {
    private final SharedPreferences tokens;

    private GoogleCloudMessaging(Context context) {
        tokens = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * This makes a new object per call; the real getInstance returns one shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String senders = TextUtils.join(",", senderIds);
        if (TextUtils.isEmpty(senders)) {
            throw new IOException("INVALID_SENDER");
        }
        String token = tokens.getString(senders, null);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
            tokens.edit().putString(senders, token).commit();
        }
        return token;
    }

    /** The stand-in holds no connection to close. */
    public void close() {
    }
}
