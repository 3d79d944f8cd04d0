/*
 * Launcher activity built on UnityPlayerActivity: on create it sets up the game id, gives the
 * DRARIZO singleton the application, game id, secret key and sender id from string resources, and
 * starts its initialization, logging the device id when it finishes; activity results are passed
 * on to the GooglePayment singleton.
 */
package com.drarizo.tank;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The launcher activity: hosts the Unity game and sets the SDK going.
 */
public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before GetGameID below, which reads what Init sets up.
        GameIDController.Init(this);
        final DRARIZO sdk = DRARIZO.sharedInstance();
        sdk.setApplication(getApplication());
        sdk.setGameId(GameIDController.GetGameID());
        sdk.setSecretKey(getString(R.string.drarizo_secret_key));
        sdk.setGCMSenderId(getString(R.string.gcm_sender_id));
        sdk.initialize(new DRARIZO.IGGSDKinitFinishListener() {
            @Override
            public void finish() {
                Log.i(TAG, "SDK initialized, device id " + sdk.getDeviceRegisterId().toJson());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every result, whatever its request code, goes on to
        // GooglePayment.
        GooglePayment.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
