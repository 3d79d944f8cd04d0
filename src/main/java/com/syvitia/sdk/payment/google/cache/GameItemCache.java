/*
 * Holds the last non-empty lists of in-app and subscription items in one process-wide instance, so
 * loaders store them and readers fetch either list or both merged. Setters ignore null or empty
 * input and keep the previous list. Getters only log when nothing is stored and may return null.
 */
package com.syvitia.sdk.payment.google.cache;

import android.util.Log;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

public class GameItemCache {
    private static final String TAG = "CacheLoadingManager";
    private static GameItemCache instance;
    private List<IGGGameItem> inAppItems;
    private List<IGGGameItem> subsItems;

    private GameItemCache() {
    }

    /**
     * Lazily creates the shared instance; the lock keeps two first callers from each building one.
     */
    public static synchronized GameItemCache getInstance() {
        if (instance == null) {
            instance = new GameItemCache();
        }

        return instance;
    }

    public List<IGGGameItem> getInAppItems() {
        if (inAppItems == null || inAppItems.size() == 0) {
            Log.i(TAG, "load gameInAppItems warning:list of item is null");
        }
        return inAppItems;
    }

    public List<IGGGameItem> getSubsItems() {
        if (subsItems == null || subsItems.size() == 0) {
            Log.i(TAG, "load gameSubsItems warning:list of item is null");
        }
        return subsItems;
    }

    /**
     * Builds a fresh list on each call, subscriptions first, then in-app items; with neither
     * stored it returns an empty list, not null.
     */
    public List<IGGGameItem> getAllItems() {
        List<IGGGameItem> items = new ArrayList<>();
        if (subsItems != null && subsItems.size() > 0) {
            items.addAll(subsItems);
        }
        if (inAppItems != null && inAppItems.size() > 0) {
            items.addAll(inAppItems);
        }
        return items;
    }

    public void setInAppItems(List<IGGGameItem> inAppItems) {
        if (inAppItems == null || inAppItems.size() == 0) {
            Log.i(TAG, "save gameInAppItems warning:list of item is null");
        } else {
            // Keeps the caller's list itself, so later changes to it show through the getters.
            this.inAppItems = inAppItems;
        }
    }

    public void setSubsItems(List<IGGGameItem> subsItems) {
        if (subsItems == null || subsItems.size() == 0) {
            Log.i(TAG, "save gameSubsItems warning:list of item is null");
        } else {
            this.subsItems = subsItems;
        }
    }
}
