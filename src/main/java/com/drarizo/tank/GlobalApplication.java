/*
 * Keeps a static reference to the running Application, installs MultiDex, loads two AsyncTask
 * classes at startup, and tracks whether any activity of the app is visible. A counter rises on
 * each onActivityStarted and falls on each onActivityStopped. IsForground turns true when the
 * count goes from 0 to 1 and false when it returns to 0.
 */
package com.drarizo.tank;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.syvitia.util.backgroundcheck.SDKMultiDexApplication;

public class GlobalApplication extends SDKMultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before onCreate has run.
     */
    private static GlobalApplication instance;
    private int m_forgroundCount = 0;
    public boolean IsForground = false;
    @Override
    public void onCreate() {
        super.onCreate();

        // init instance
        this.setInstance(this);


        // Class.forName loads and initializes the class here, on the thread running onCreate, so
        // its static initializers run there rather than on whichever thread first touches it; a
        // failure is only printed.
        try {
            Class.forName("android.os.AsyncTask");
        } catch(Throwable e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.syvitia.util.AsyncTask");
        } catch(Throwable e) {
            e.printStackTrace();
        }
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: with two activities started the count is 2; stopping one leaves 1 and
                // the flag stays true; only stopping the second sets it false.
                if (m_forgroundCount == 0)
                {
                    IsForground = true;
                }
                m_forgroundCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                m_forgroundCount--;
                if(m_forgroundCount == 0)
                {
                    IsForground = false;
                }
            }

        });
        Log.i("GlobalApplication","CPU_COUNT:"+Runtime.getRuntime().availableProcessors());
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by the time onCreate and the lifecycle callbacks run.
        MultiDex.install(this);
    }

    /**
     * current Instance
     * @return GlobalApplication
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    /**
     * setInstance
     * @param instance Application instance
     */
    public static void setInstance(GlobalApplication instance) {
        GlobalApplication.instance = instance;
    }


}
