/*
 * Sends game analytics events through the AppsFlyer SDK from one shared helper. Initialize stores
 * the Application and registers a conversion listener that only logs failures. It then tags the
 * user with a JSON game id and starts tracking, and every LogEvent overload reads that stored
 * Application. SignUp, CheckDayTwoRetention and CheckLaunch keep flags and day numbers in one
 * LocalStorage file, opened through DRARIZO's Application rather than m_application. From those
 * stored values they decide whether an event goes out once while a flag is kept, once for day-two
 * retention, or once per calendar day.
 */
package com.drarizo.tank;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.util.LocalStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Eagerly created singleton; Initialize must run before any event method uses m_application.
 */
public class AppsFlyerHelper {
    private static AppsFlyerHelper m_instance = new AppsFlyerHelper();
    private Application m_application;
    private String TAG = "AppsFlyerHelper";

    /**
     * Name of the LocalStorage file shared by SignUp, CheckDayTwoRetention and CheckLaunch;
     * changing it makes every stored flag and day look absent, so those events would be sent
     * again.
     */
    private String m_storageFileName = "appsflyer_event_file";

    public static AppsFlyerHelper getInstance() {
        return m_instance;
    }

    public void Initialize(String devKey, String gameId, Application application) {
        m_application = application;

        // Only the two failure callbacks do anything, and both just log; conversion and app-open
        // data are ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "error onAttributionFailure : " + s);
            }
        };
        // The customer user id is set between init and startTracking, so it is already in place
        // when tracking starts.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, m_application);
        SetGameID(gameId);
        AppsFlyerLib.getInstance().startTracking(m_application);
    }

    public void SetGameID(String gameId) {
        // A null id falls back to the game_id string resource, which reads m_application, so a
        // null id passed before Initialize throws NullPointerException.
        if (gameId == null) {
            gameId = m_application.getString(R.string.game_id);
        }
        // The id is wrapped as JSON, e.g. "123" becomes {"g_id":"123"}; if put throws, customStr
        // keeps its initial value and that is what gets sent.
        JSONObject custom = new JSONObject();
        String customStr = "";

        try {
            custom.put("g_id", gameId);
            customStr = custom.toString();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        AppsFlyerLib.getInstance().setCustomerUserId(customStr);
    }

    public void SignUp(String eventValue, boolean onlyOnce) {
        LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), m_storageFileName);
        // The flag is written before the event is logged, so a later call never repeats it even if
        // logging throws.
        boolean signUpFlag = storage.readBoolean("signUpFlag");

        if (!signUpFlag) {
            storage.writeBoolean("signUpFlag", true);
            LogEvent("SIGN_UP", "userid", eventValue);
        }
    }

    /**
     * The first call records the day. A call on the next day sends DAY2_RETENTION once; the first
     * call on any later day ends the check without sending.
     */
    public void CheckDayTwoRetention(String eventValue, boolean onlyOnce) {
        LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), m_storageFileName);

        // A call on the same day as the stored DayOneTime changes nothing, so the check stays open
        // until a call lands on another day; once DayTwoFlag is written every call returns at
        // once.
        if (!storage.keyExists("DayTwoFlag")) {
            int date = GetToday();
            if (storage.keyExists("DayOneTime")) {
                int lastDate = storage.readInt("DayOneTime");

                if (date != lastDate) {
                    // Compared with GetYesterday at the moment of the call, so only a call exactly
                    // one calendar day after DayOneTime counts.
                    if (lastDate == GetYesterday()) {
                        LogEvent("DAY2_RETENTION", "userid", eventValue);
                    }
                    storage.writeBoolean("DayTwoFlag", true);
                }
            } else {
                storage.writeInt("DayOneTime", date);
            }
        }
    }

    public void CheckLaunch(String eventValue, boolean onlyOnce) {
        LocalStorage storage = new LocalStorage(DRARIZO.sharedInstance().getApplication(), m_storageFileName);
        int today = GetToday();

        // Days are compared for inequality, not order, so a clock set backward also counts as a
        // new day and sends the event again.
        if (!storage.keyExists("LastLaunchDay") || storage.readInt("LastLaunchDay") != today) {
            storage.writeInt("LastLaunchDay", today);
            LogEvent("IGG_LAUNCH", "userid", eventValue);
        }
    }

    /**
     * Returns the local date as one integer, year times 10000 plus month times 100 plus day, so
     * later days are larger numbers and two different days never share a value.
     */
    private int GetToday() {
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyyMMdd");
        String today = formatter.format(new Date());
        return Integer.parseInt(today);
    }

    /**
     * Subtracting one DAY_OF_MONTH lets Calendar roll back across month and year ends, which
     * subtracting 1 from the yyyyMMdd integer would not do; on the first of a month that
     * subtraction would give day 00.
     */
    private int GetYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern("yyyyMMdd");
        return Integer.parseInt(formatter.format(yesterday.getTime()));
    }

    /**
     * Each overload builds a fresh map from the given pairs and sends it with m_application; a
     * repeated key keeps only the later value, because HashMap.put overwrites.
     */
    public void LogEvent(String eventName) {
        Log.i(TAG, "SendEvent: " + eventName);
        Map<String, Object> kv = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(m_application, eventName, kv);
    }

    public void LogEvent(String eventName, String key, String value) {
        Log.i(TAG, "SendEvent: " + eventName);
        Map<String, Object> kv = new HashMap<>();
        kv.put(key, value);
        AppsFlyerLib.getInstance().trackEvent(m_application, eventName, kv);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2) {
        Log.i(TAG, "SendEvent: " + eventName);
        Map<String, Object> kv = new HashMap<>();
        kv.put(key1, value1);
        kv.put(key2, value2);
        AppsFlyerLib.getInstance().trackEvent(m_application, eventName, kv);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2, String key3,
                         String value3) {
        Log.i(TAG, "SendEvent: " + eventName);
        Map<String, Object> kv = new HashMap<>();
        kv.put(key1, value1);
        kv.put(key2, value2);
        kv.put(key3, value3);
        AppsFlyerLib.getInstance().trackEvent(m_application, eventName, kv);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2, String key3,
                         String value3, String key4, String value4) {
        Log.i(TAG, "SendEvent: " + eventName);
        Map<String, Object> kv = new HashMap<>();
        kv.put(key1, value1);
        kv.put(key2, value2);
        kv.put(key3, value3);
        kv.put(key4, value4);
        AppsFlyerLib.getInstance().trackEvent(m_application, eventName, kv);
    }
}
