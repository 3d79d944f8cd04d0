package com.syvitia.sdk.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The event streams named by the app config's event collection section (ec.v1.streams), which a
 * game's stream services write to.
 */
public class AWSKinesisStreamConfig {
    private final List<String> streams = new ArrayList<String>();

    public static AWSKinesisStreamConfig create(String metaData) throws JSONException {
        AWSKinesisStreamConfig config = new AWSKinesisStreamConfig();
        // Each step throws JSONException if its key is missing, so a config without ec.v1.streams
        // fails the whole create; an empty array gives an empty list.
        JSONArray streams = new JSONObject(metaData).getJSONObject("ec").getJSONObject("v1").getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            config.streams.add(streams.getString(i));
        }
        return config;
    }

    public List<String> getStreams() {
        return streams;
    }
}
