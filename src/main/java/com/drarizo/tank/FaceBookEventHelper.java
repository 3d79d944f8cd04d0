/*
 * Sends Facebook app events for the given Activity, creating a new AppEventsLogger on each call.
 * The constructor records the Activity and publishes itself in the static currentInstance, so the
 * most recently built helper is the one other code reaches there. Purchase and SpendCreditsEvent
 * log with a price. The LogEvent overloads forward up to four key/value pairs through PutKeyValue,
 * which stores fb_success as an int.
 */
package com.drarizo.tank;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FaceBookEventHelper {
    private Activity m_activity;
    private String TAG = "FacebookEventHelper";
    /**
     * Overwritten by each constructor call and null until the first helper has been built.
     */
    public static FaceBookEventHelper currentInstance;

    public FaceBookEventHelper(Activity activity) {
        m_activity = activity;
        currentInstance = this;
    }

    /**
     * These two switches change Facebook SDK global settings, not this instance, so they affect
     * every logger.
     */
    public void SetAutoLogAppEventsEnabled(boolean flag) {
        FacebookSdk.setAutoLogAppEventsEnabled(flag);

    }
    public void SetAdvertiserIDCollectionEnabled(boolean flag) {
        FacebookSdk.setAdvertiserIDCollectionEnabled(flag);
    }

    public void Purchase(double price, String currency) {
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);

        // BigDecimal.valueOf goes through Double.toString, so 0.99 stays 0.99;
        // Currency.getInstance throws for an unknown or null code before anything is logged.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    public void SpendCreditsEvent(String content, String contentId, String productType, double price) {
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        Bundle parameters = new Bundle();

        parameters.putString("fb_content", content);
        parameters.putString( "fb_content_id", contentId );
        parameters.putString( "fb_content_type", productType );
        // The price becomes the event's value to sum, while the three strings go into the
        // parameters.
        logger.logEvent("fb_mobile_spent_credits", price, parameters);
    }

    public void LogEvent(String eventName) {
        Log.i(TAG, "LogEvent " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        logger.logEvent(eventName);
    }

    public void LogEvent(String eventName, String key, String value) {
        Log.i(TAG, "LogEvent1 " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        Bundle parameters = new Bundle();
        PutKeyValue(parameters, key, value);
        logger.logEvent(eventName, parameters);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2) {
        Log.i(TAG, "LogEvent2 " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        Bundle parameters = new Bundle();
        PutKeyValue(parameters, key1, value1);
        PutKeyValue(parameters, key2, value2);
        logger.logEvent(eventName, parameters);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2, String key3, String value3) {
        Log.i(TAG, "LogEvent3 " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        Bundle parameters = new Bundle();
        PutKeyValue(parameters, key1, value1);
        PutKeyValue(parameters, key2, value2);
        PutKeyValue(parameters, key3, value3);
        logger.logEvent(eventName, parameters);
    }

    public void LogEvent(String eventName, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4) {
        Log.i(TAG, "LogEvent4 " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(m_activity);
        Bundle parameters = new Bundle();
        PutKeyValue(parameters, key1, value1);
        PutKeyValue(parameters, key2, value2);
        PutKeyValue(parameters, key3, value3);
        PutKeyValue(parameters, key4, value4);
        logger.logEvent(eventName, parameters);
    }

    /**
     * Only fb_success is stored as an int, so its value must parse as an integer: "1" works, while
     * "true" throws NumberFormatException. A null key makes the string switch throw
     * NullPointerException, and a repeated key overwrites the earlier entry in the Bundle.
     */
    private void PutKeyValue(Bundle parameters, String key, String value) {
        switch (key) {
            case "fb_success":
                parameters.putInt(key, Integer.parseInt(value));
                break;

            default:
                parameters.putString(key, value);
                break;
        }
    }
}
