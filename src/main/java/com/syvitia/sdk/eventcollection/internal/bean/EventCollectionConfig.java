/*
 * Parses event-collection settings from a remote configuration JSON string and answers each
 * setting query by falling back through layered scopes. create builds an instance and the
 * constructor seeds defaultConfig from the DEFAULT_ constants. loadConfig then unwraps the "ec"
 * and "v1" content and fills one Config per scope key, and derives the collection Mode from the
 * streams list and the sdk flag bits. Each getter walks its scopes from most specific to least and
 * takes the first value that is set, so a key missing from the JSON defers to the next scope.
 * Parse failures inside a scope are logged and swallowed, while failures outside that parsing,
 * such as unparseable v1 text, propagate from create.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import android.util.Log;

import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.VersionUtil;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCollectionConfig implements Serializable {

    private static final String TAG = "EventCollectionConfig";

    /**
     * Marks a Config field as unset; a setting configured as -1 is therefore treated exactly like
     * a missing one, and the getters fall back past it.
     */
    public final static int INVALID = -1;

    public final static int MAX_LEVEL = 511;
    public final static int DEFAULT_RECORD_COUNT = 100;
    public final static int DEFAULT_CACHE_SIZE = 1;
    public final static int DEFAULT_SEND_INTERVAL = 30;
    /**
     * The default level reuses MAX_LEVEL, so with no level configured anywhere the level getters
     * return the maximum.
     */
    public final static int DEFAULT_LEVEL = MAX_LEVEL;

    public enum Mode {
        Normal(0), OnlyRecord(1), Close(2);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 or 2, including negatives, yields Normal; for example getMode(7)
         * returns Normal.
         */
        public static Mode getMode(int mode) {
            switch (mode) {
                case 1:
                    return Mode.OnlyRecord;
                case 2:
                    return Mode.Close;
                case 0:
                default:
                    return Mode.Normal;
            }
        }
    }

    /**
     * Stays Normal until loadConfig replaces it with the result of parseMode.
     */
    public Mode mode= Mode.Normal;

    /**
     * defaultConfig is filled in code rather than from JSON, and every getter chain ends at it, so
     * the int getters always return a set value; its filters are null, so the filter getters can
     * return null.
     */
    private Config defaultConfig = new Config("default");
    private Config common = new Config("common");
    private Config sdk = new Config("sdk");
    private Config currentSDKVersion = new Config("current SDK Version");
    private Config game = new Config("game");
    private Config currentGameVersion = new Config("current Game Version");
    /**
     * This scope sits in neither the sdk chain nor the game chain; its getters fall straight back
     * to defaultConfig.
     */
    private IGGIDConfig currentIGGID = new IGGIDConfig("current IGGID");

    public EventCollectionConfig() {
        this.defaultConfig.eventNameFilters = null;
        this.defaultConfig.maxRecordCount = DEFAULT_RECORD_COUNT;
        this.defaultConfig.maxCacheSize = DEFAULT_CACHE_SIZE;
        this.defaultConfig.sendInterval = DEFAULT_SEND_INTERVAL;
        this.defaultConfig.eventLevel = DEFAULT_LEVEL;
    }


    /**
     * The order is the version-specific sdk scope, then the generic sdk scope, then global, then
     * defaults; for example, with no sdk-version edges, sdk edges [50] and global edges [80], the
     * result is 50.
     */
    public int getSDKMaxRecordCount() {
        return this.currentSDKVersion.isMaxRecordCountValid() ? this.currentSDKVersion.maxRecordCount : this.sdk.isMaxRecordCountValid() ? this.sdk.maxRecordCount : this.common.isMaxRecordCountValid() ? this.common.maxRecordCount : this.defaultConfig.maxRecordCount;
    }

    public int getSDKMaxCacheSize() {
        return this.currentSDKVersion.isMaxCacheSizeValid() ? this.currentSDKVersion.maxCacheSize : this.sdk.isMaxCacheSizeValid() ? this.sdk.maxCacheSize : this.common.isMaxCacheSizeValid() ? this.common.maxCacheSize : this.defaultConfig.maxCacheSize;
    }

    public int getSDKSendInterval() {
        return this.currentSDKVersion.isSendIntervalValid() ? this.currentSDKVersion.sendInterval : this.sdk.isSendIntervalValid() ? this.sdk.sendInterval : this.common.isSendIntervalValid() ? this.common.sendInterval : this.defaultConfig.sendInterval;
    }

    public int getSDKEventLevel() {
        return this.currentSDKVersion.isEventLevelValid() ? this.currentSDKVersion.eventLevel : this.sdk.isEventLevelValid() ? this.sdk.eventLevel : this.common.isEventLevelValid() ? this.common.eventLevel : this.defaultConfig.eventLevel;
    }

    /**
     * Filter arrays are judged by Arrays.isValid rather than the INVALID sentinel, and are looked
     * up in the version-specific sdk scope, then global, then defaults.
     */
    public String[] getSDKEventNameFilters() {
        return this.currentSDKVersion.isEventNameFiltersValid() ? this.currentSDKVersion.eventNameFilters : this.common.isEventNameFiltersValid() ? this.common.eventNameFilters : this.defaultConfig.eventNameFilters;
    }

    /**
     * Only the user scope is consulted before the defaults; the sdk, game and global scopes play
     * no part here.
     */
    public int getCurrentIGGIDMaxRecordCount() {
        return this.currentIGGID.isMaxRecordCountValid() ? this.currentIGGID.maxRecordCount : this.defaultConfig.maxRecordCount;
    }

    public int getCurrentIGGIDMaxCacheSize() {
        return this.currentIGGID.isMaxCacheSizeValid() ? this.currentIGGID.maxCacheSize : this.defaultConfig.maxCacheSize;
    }

    public int getCurrentIGGIDSendInterval() {
        return this.currentIGGID.isSendIntervalValid() ? this.currentIGGID.sendInterval : this.defaultConfig.sendInterval;
    }

    public int getCurrentIGGIDEventLevel() {
        return this.currentIGGID.isEventLevelValid() ? this.currentIGGID.eventLevel : this.defaultConfig.eventLevel;
    }

    public String[] getCurrentIGGIDEventNameFilters() {
        return this.currentIGGID.isEventNameFiltersValid() ? this.currentIGGID.eventNameFilters : this.defaultConfig.eventNameFilters;
    }

    /**
     * Returns the vips list read by the last generate call; this is null before loading, or when
     * the list is absent or empty.
     */
    public String[] getCurrentIGGIDs() {
        return currentIGGID.IGGIDs;
    }

    /**
     * Uses the same order as the SDK getters but with the game scopes; the game version comes from
     * the create argument, while the sdk version comes from VersionUtil.
     */
    public int getGameMaxRecordCount() {
        return this.currentGameVersion.isMaxRecordCountValid() ? this.currentGameVersion.maxRecordCount : this.game.isMaxRecordCountValid() ? this.game.maxRecordCount : this.common.isMaxRecordCountValid() ? this.common.maxRecordCount : this.defaultConfig.maxRecordCount;
    }

    public int getGameMaxCacheSize() {
        return this.currentGameVersion.isMaxCacheSizeValid() ? this.currentGameVersion.maxCacheSize : this.game.isMaxCacheSizeValid() ? this.game.maxCacheSize : this.common.isMaxCacheSizeValid() ? this.common.maxCacheSize : this.defaultConfig.maxCacheSize;
    }

    public int getGameSendInterval() {
        return this.currentGameVersion.isSendIntervalValid() ? this.currentGameVersion.sendInterval : this.game.isSendIntervalValid() ? this.game.sendInterval : this.common.isSendIntervalValid() ? this.common.sendInterval : this.defaultConfig.sendInterval;
    }

    public int getGameEventLevel() {
        return this.currentGameVersion.isEventLevelValid() ? this.currentGameVersion.eventLevel : this.game.isEventLevelValid() ? this.game.eventLevel : this.common.isEventLevelValid() ? this.common.eventLevel : this.defaultConfig.eventLevel;
    }

    public String[] getGameEventNameFilters() {
        return this.currentGameVersion.isEventNameFiltersValid() ? this.currentGameVersion.eventNameFilters : this.common.isEventNameFiltersValid() ? this.common.eventNameFilters : this.defaultConfig.eventNameFilters;
    }

    private void loadConfig(String configContent, String gameVersion) throws JSONException {
        // The settings are nested two levels deep, under "ec" and then "v1"; if the v1 text cannot
        // be parsed, the JSONException at the next step escapes loadConfig.
        String datatrack = DataInterchangeFormatUtils.getValueByKeyFromJson(configContent, "ec");
        datatrack = DataInterchangeFormatUtils.getValueByKeyFromJson(datatrack, "v1");
        JSONObject jsonObject = new JSONObject(datatrack);
        // The mode is computed from the raw content and the v1 object, independently of the scopes
        // filled below.
        this.mode = parseMode(configContent, jsonObject);
        // The JSON key "global" feeds the layer held in the field named common.
        this.common.generate(jsonObject, "global");
        this.sdk.generate(jsonObject, "sdk");
        // The key is built from the running version; if that version has no entry in the JSON,
        // this layer stays unset and its getters fall through.
        this.currentSDKVersion.generate(jsonObject, "sdk-" + VersionUtil.getDRARIZOVersion());
        this.game.generate(jsonObject, "game");
        this.currentGameVersion.generate(jsonObject, "game-" + gameVersion);
        // The "user" key fills the per-user layer; IGGIDConfig also reads the vips list during
        // this call.
        this.currentIGGID.generate(jsonObject, "user");
    }

    /**
     * appVersion becomes the game version used for the "game-" key; each call builds a fresh
     * instance, so no layer keeps values from an earlier load.
     */
    public static EventCollectionConfig create(String content, String appVersion) throws JSONException {
        EventCollectionConfig config = new EventCollectionConfig();
        config.loadConfig(content, appVersion);
        return config;
    }

    private static String[] parseDiscardedIGGIDs(JSONObject jsonObject) {
        String[] discarded = null;
        try {
            JSONObject object = jsonObject.getJSONObject("user");
            discarded = readStringArray(object, "discarded");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return discarded;
    }

    private static String[] parseVipIGGIDs(JSONObject jsonObject) {
        String[] vips = null;
        try {
            vips = readStringArray(jsonObject, "vips");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return vips;
    }

    // No streams means collection is closed; bit 0 of the sdk flags switches to record-only.
    private static Mode parseMode(String content, JSONObject jsonObject) {
        // The flags are read from the top level of the raw content string, not from the v1 object;
        // for example, sdk flags 3 give OnlyRecord and 2 gives Normal.
        int sdkFlags = parseSdkFlags(content);
        JSONArray jsonArray = null;
        try {
            jsonArray  = jsonObject.getJSONArray("streams");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // This check runs before the flag test, so a missing or empty streams list gives Close
        // whatever the flags say.
        if (jsonArray == null || jsonArray.length() == 0) {
            return Mode.Close;
        }
        if ((sdkFlags & 0x01) == 0x01) {
            return Mode.OnlyRecord;
        }
        return Mode.Normal;
    }

    private static int parseSdkFlags(String content) {
        // A missing "flags" object, a missing "sdk" key or a non-numeric value leaves 0, which
        // makes the mode Normal whenever streams exist.
        int flag = 0;
        try {
            JSONObject object = new JSONObject(content);
            JSONObject flags = object.getJSONObject("flags");
            flag = flags.getInt("sdk");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return flag;
    }

    /**
     * A missing or null key returns 0, and a non-numeric value is logged and also returns 0; so
     * "levels":"abc" sets eventLevel to 0 rather than leaving it INVALID.
     */
    private static int readInt(JSONObject jsonObject, String key) {
        int v = 0;
        try {
            if (jsonObject.isNull(key)) {
                return v;
            }
            v = jsonObject.getInt(key);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return v;
    }

    private static int[] readIntArray(JSONObject jsonObject, String key) {
        // Returns null for a missing, null or empty array; because the array is created before the
        // loop, a bad element returns a partly filled array, so [10,"x",30] becomes [10,0,0].
        int[] vs = null;
        try {
            if (jsonObject.isNull(key)) {
                return null;
            }
            JSONArray array = jsonObject.getJSONArray(key);
            int len = array.length();
            if (len > 0) {
                vs = new int[len];
                for (int i = 0; i < len; i++) {
                    vs[i] = array.getInt(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return vs;
    }

    private static String[] readStringArray(JSONObject jsonObject, String key) {
        // Follows the same contract as readIntArray; an empty array yields null, so an empty
        // "discarded" list resets the filters to null in generate.
        String[] vs = null;
        try {
            if (jsonObject.isNull(key)) {
                return null;
            }
            JSONArray array = jsonObject.getJSONArray(key);
            int len = array.length();
            if (len > 0) {
                vs = new String[len];
                for (int i = 0; i < len; i++) {
                    vs[i] = array.getString(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return vs;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mode:").append(mode.getValue()).append("\n");
        sb.append(common.toString()).append("\n");
        sb.append(sdk.toString()).append("\n");
        sb.append(currentSDKVersion.toString()).append("\n");
        sb.append(game.toString()).append("\n");
        sb.append(currentGameVersion.toString()).append("\n");
        sb.append(currentIGGID.toString()).append("\n");
        return sb.toString();
    }

    /**
     * Each field starts unset, as null or INVALID, and only generate assigns it; the class is an
     * inner class, so each instance is tied to its EventCollectionConfig.
     */
    public class Config implements Serializable {
        public String name;
        public String[] eventNameFilters = null;
        public int maxRecordCount = INVALID;
        public int maxCacheSize = INVALID;
        public int sendInterval = INVALID;
        public int eventLevel = INVALID;

        public Config(String name) {
            this.name = name;
        }

        public boolean isMaxRecordCountValid() {
            return this.maxRecordCount != INVALID;
        }

        public boolean isMaxCacheSizeValid() {
            return this.maxCacheSize != INVALID;
        }

        public boolean isSendIntervalValid() {
            return this.sendInterval != INVALID;
        }

        public boolean isEventLevelValid() {
            return this.eventLevel != INVALID;
        }

        public boolean isEventNameFiltersValid() {
            return com.syvitia.util.collection.Arrays.isValid(eventNameFilters);
        }

        /**
         * A missing scope key returns at once, leaving every field unset; if an exception occurs
         * part-way, the fields assigned before it keep their new values.
         */
        public void generate(JSONObject jsonObject, String name) {
            try {
                if (jsonObject.isNull(name)) {
                    return;
                }
                JSONObject object = jsonObject.getJSONObject(name);
                // A present "discarded" list replaces the filters even when it parses to null.
                if (!object.isNull("discarded")) {
                    eventNameFilters = readStringArray(object, "discarded");
                }
                if (!object.isNull("edges")) {
                    // The "edges" array holds, by position, the record count, the cache size and
                    // the send interval; for example, [200,2] sets 200 and 2 and leaves
                    // sendInterval INVALID, and an empty array changes nothing.
                    int[] edges = readIntArray(object, "edges");
                    if (edges != null && edges.length > 0) {
                        maxRecordCount = edges[0];
                        // A one- or two-element "edges" array leaves the missing fields as they
                        // were, and "levels" is still read.
                        if (edges.length > 1) {
                            maxCacheSize = edges[1];
                        }
                        if (edges.length > 2) {
                            sendInterval = edges[2];
                        }
                    }
                }
                if (!object.isNull("levels")) {
                    // Guarded by the null check, so readInt's 0 result here arises only from a
                    // non-numeric value.
                    eventLevel = readInt(object, "levels");
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        @Override
        public String toString() {
            return name + "{" +
                    "eventNameFilters=" + Arrays.toString(eventNameFilters) +
                    ", maxRecordCount=" + maxRecordCount +
                    ", maxCacheSize=" + maxCacheSize +
                    ", sendInternal=" + sendInterval +
                    ", eventLevel=" + eventLevel +
                    '}';
        }
    }

    /**
     * Extends the scope fields with the list of user IDs read from the "vips" key.
     */
    public class IGGIDConfig extends Config {
        public String[] IGGIDs = null;

        public IGGIDConfig(String name) {
            super(name);
        }

        @Override
        public void generate(JSONObject jsonObject, String name) {
            super.generate(jsonObject, name);
            // The vips list is read from the object passed in, the one holding "user", and not
            // from the "user" sub-object; it is read even when the user scope is absent, because
            // the super call's early return does not stop this line.
            IGGIDs = EventCollectionConfig.parseVipIGGIDs(jsonObject);
        }

        @Override
        public String toString() {
            return name + "{ " +
                    "eventNameFilters=" + Arrays.toString(eventNameFilters) +
                    ", maxRecordCount=" + maxRecordCount +
                    ", maxCacheSize=" + maxCacheSize +
                    ", sendInternal=" + sendInterval +
                    ", eventLevel=" + eventLevel +
                    ", IGGIDs=" + Arrays.toString(IGGIDs) +
                    '}';
        }
    }
}
