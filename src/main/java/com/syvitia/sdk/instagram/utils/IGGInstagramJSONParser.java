package com.syvitia.sdk.instagram.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGInstagramJSONParser {

    /**
     * These fields are static and shared by all calls; each call keeps its own stream.
     */
    static JSONObject jsonObject;
    static String rawText = "";
    private static final String TAG = "JSONParser";

    public JSONObject getJSONFromUrlByGet(String url) {

        // Making HTTP request
        InputStream inputStream = null;
        try {
            URL requestedUrl;

            // If the connection fails, inputStream stays null, the read below fails and the
            // method returns null.
            requestedUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestedUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json = "";
        try {
            // Bytes are decoded as the UTF-8 the Charset header asks for.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks; adding "\n" keeps line structure, which JSON parsing
                // ignores.
                sb.append(line + "\n");
            }
            json = sb.toString();
            Log.i(TAG, "tmpJson:" + json);
        } catch (Exception e) {
            Log.e(TAG, "Error converting result " + e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // try parse the string to a JSON object
        JSONObject result = null;
        try {
            // An empty string from a failed read makes this throw, so the method returns null.
            result = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }

        // return the parsed object, or null if parsing failed
        return result;
    }
}
