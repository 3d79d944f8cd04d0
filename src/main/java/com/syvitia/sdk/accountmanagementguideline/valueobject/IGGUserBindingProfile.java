/*
 * Value object for one account, filled either through its setters or by create from a server
 * response. create always marks the profile as bound, while a profile built by hand stays unbound
 * until setHasBound(true).
 */
package com.syvitia.sdk.accountmanagementguideline.valueobject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account the member has bound (or may bind): its type, key and display name.
 */
public class IGGUserBindingProfile {
    private String type;
    /**
     * false on a new instance until setHasBound or create sets it.
     */
    private boolean hasBound;
    private String key;
    private String displayName;

    /**
     * From a binding response {"error":…,"data":{"type","key","label"}}: a bound profile.
     */
    public static IGGUserBindingProfile create(JSONObject root) throws JSONException {
        // Throws JSONException when data is missing or not an object; the error part of root is
        // not read here.
        JSONObject data = root.getJSONObject("data");
        IGGUserBindingProfile profile = new IGGUserBindingProfile();
        // type is required and throws when absent, while key and label fall back to "" through
        // optString.
        profile.setType(data.getString("type"));
        profile.setKey(data.optString("key"));
        profile.setDisplayName(data.optString("label"));
        profile.setHasBound(true);
        return profile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean hasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
