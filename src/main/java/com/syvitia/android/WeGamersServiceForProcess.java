/*
 * Builds an intent for WeGamersServiceForProcess carrying the params as Gson JSON and the given
 * action, then starts it through the inherited startService with the connection.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvitia.android.core.model.WeGamersSDKParams;

/**
 * WeGamersService in a process of its own (android:process in the manifest).
 */
public class WeGamersServiceForProcess extends WeGamersService {

    public static void start(Context context, IntentServiceConnection connection, WeGamersSDKParams params, String action) {
        Intent intent = new Intent(context, WeGamersServiceForProcess.class);
        // With null params the intent has no params extra; the two-argument start always passes
        // null.
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS_JSON, new Gson().toJson(params));
        }
        intent.setAction(action);
        // Set only when the context is not an Activity, as BrowserWebActivityForProcess does.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startService(context, connection, intent);
    }

    public static void start(Context context, IntentServiceConnection connection, String action) {
        start(context, connection, null, action);
    }
}
