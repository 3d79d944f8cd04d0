package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: the engine itself is not part of this project.
 * UnitySendMessage writes one line per call to Logcat and stdout instead of reaching a game object.
 */
public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + ": " + message;
        Log.i(TAG, line);
        System.out.println(line);
    }
}
