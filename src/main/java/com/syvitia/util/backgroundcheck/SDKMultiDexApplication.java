/*
 * Application base class that loads two AsyncTask classes at startup and, from API 21 on, counts
 * started activities. The count rises in onActivityStarted and falls in onActivityStopped, and
 * after each change it is copied into SDKActivityStatistics. A value above zero therefore means at
 * least one activity is between its start and stop.
 */
package com.syvitia.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class SDKMultiDexApplication extends MultiDexApplication {
    private static final String TAG = "IGGBaseApplication";
    /**
     * Linked to SDKActivityStatistics only through the callbacks; setAppCount changes this field
     * alone, and the next callback copies the adjusted value over.
     */
    private int appCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        checkAsyncTaskAvailable();

        // Below Lollipop no callbacks are registered, so neither count changes on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // When activity B opens over A, B's start runs before A's stop, so the count
                    // goes 1, 2, 1 and does not touch zero during the switch.
                    appCount++;
                    SDKActivityStatistics.sharedInstance().setCount(appCount);
                    Log.d(TAG, "onActivityStarted:" +appCount);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.d(TAG, "onActivityPaused:" +appCount);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    appCount--;
                    SDKActivityStatistics.sharedInstance().setCount(appCount);
                    Log.d(TAG, "onActivityStopped:" +appCount);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * Class.forName loads and initializes each class on the thread running onCreate; any failure,
     * including a missing class, is printed and otherwise ignored.
     */
    private void checkAsyncTaskAvailable() {
        // Preload the AsyncTask classes
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.syvitia.util.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getAppCount() {
        return appCount;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }
}
