/*
 * Eagerly created singleton, reached through getInstance, that opens web pages whose URLs the SDK
 * supplies and forwards diagnostics to Crashlytics. init must receive the host activity before any
 * of the four URL methods runs, because each of them starts an ACTION_VIEW intent from that
 * activity. The Crashlytics methods make only static calls and need no init. callbackGameObject is
 * stored by RegisterMiscData and is not read anywhere in this class.
 */
package com.drarizo.tank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvitia.sdk.IGGURLBundle;

public class MiscController {

    /**
     * Set by init and used by every URL method to start the viewing activity.
     */
    private Activity m_mainActivity = null;

    private static MiscController m_instance = new MiscController();
    private static String TAG = "MiscController";
    public String callbackGameObject;

    public static MiscController getInstance() {
        return m_instance;
    }
    public boolean init(Activity mainActivity) {
        m_mainActivity = mainActivity;
        return true;
    }

    public void RegisterMiscData(String gameObject) {
        this.callbackGameObject = gameObject;
        Log.i(TAG, "RegisterMiscData callbackGameObject:" + gameObject);
    }

    public void LoginLiveChat() {
        String url = IGGURLBundle.sharedInstance().livechatURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        // ACTION_VIEW hands the parsed URL to whichever installed app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_mainActivity.startActivity(intent);
    }

    public void PaymentLiveChat() {
        String url = IGGURLBundle.sharedInstance().paymentLivechatURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_mainActivity.startActivity(intent);
    }

    public void GameForum() {
        Uri uri = Uri.parse(IGGURLBundle.sharedInstance().forumURL());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_mainActivity.startActivity(intent);
    }

    public void GameService() {
        String url = IGGURLBundle.sharedInstance().serviceURL();
        Log.e(TAG, url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_mainActivity.startActivity(intent);
    }

    /// Crashlytics
    public void CrashlyticsSendKeyAndValue(String key, String value) {
        Crashlytics.setString(key, value);
    }

    /**
     * When useDebug is true, the message is logged at DEBUG priority with level as its tag.
     * Otherwise only the message text is sent.
     */
    public void CrashlyticsSendLog(String message, boolean useDebug, String level) {
        if (useDebug) {
            Crashlytics.log(Log.DEBUG, level, message);
        } else {
            Crashlytics.log(message);
        }
    }

    public void CrashlyticsSetUserIdentifier(String identifier) {
        Crashlytics.setUserIdentifier(identifier);
    }

    public void CrashlyticsSendLogException(String message) {
        // Wraps the text in a new Exception so it is reported as a non-fatal exception with a
        // stack trace from this call.
        Crashlytics.logException(new Exception(message));
    }
}
