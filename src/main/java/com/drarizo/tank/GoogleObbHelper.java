/*
 * Static bridge that forwards expansion-file download events to a Unity object through
 * UnitySendMessage. Init stores the public key, the object name, and one Unity method name per
 * event. Each Download method sends to the stored object and method, so Init must run before any
 * of them; until then the names are null.
 */
package com.drarizo.tank;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleObbHelper {

    private static String TAG = "GoogleObbHelper";

    private static String s_publicKey = "";
    private static String s_obbCallbackObject;
    private static String s_obbDownloadStart;
    private static String s_obbDownloadCompleted;
    private static String s_obbDownloadFailed;
    private static String s_obbDownloadProgress;

    public static void Init(String publicKey, String obbCallbackObject,String downloadStart,String downloadCompleted,String downloadFailed,String downloadProgress)
    {
        s_publicKey = publicKey;
        s_obbCallbackObject = obbCallbackObject;
        s_obbDownloadStart = downloadStart;
        s_obbDownloadCompleted = downloadCompleted;
        s_obbDownloadFailed = downloadFailed;
        s_obbDownloadProgress = downloadProgress;
    }

    public static String GetPublicKey()
    {
        return s_publicKey;
    }

    public static void DownloadStart()
    {
        UnityPlayer.UnitySendMessage(s_obbCallbackObject, s_obbDownloadStart, "");
    }

    public static void DownloadCompleted()
    {
        UnityPlayer.UnitySendMessage(s_obbCallbackObject, s_obbDownloadCompleted, "");
    }

    public static void DownloadFailed(int errorId)
    {
        // The error id is sent as its decimal text, so 5 becomes "5".
        String data = String.valueOf(errorId);
        UnityPlayer.UnitySendMessage(s_obbCallbackObject, s_obbDownloadFailed, data);
    }

    public static void DownloadProgress(DownloadProgressInfo progress)
    {
        // The payload has the shape {"total":..,"current":..,"speed":..,"timeRemaining":..} and
        // uses the overall totals of the progress info. If a put throws, the keys added before it
        // are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("total", progress.mOverallTotal);
            json.put("current", progress.mOverallProgress);
            json.put("speed", progress.mCurrentSpeed);
            json.put("timeRemaining", progress.mTimeRemaining);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(s_obbCallbackObject, s_obbDownloadProgress, json.toString());
    }
}
