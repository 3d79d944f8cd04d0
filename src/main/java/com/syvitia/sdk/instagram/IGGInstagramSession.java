/*
 * Keeps an Instagram login's access token and the account's id, username and name in a private
 * SharedPreferences file so they survive restarts. One editor, made in the constructor, serves
 * every write, and each write commits synchronously; getters read the preferences directly and
 * return null for any key never stored or since reset.
 */
package com.syvitia.sdk.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class IGGInstagramSession {

    private static final String PREFS_NAME = "Instagram_Preferences";
    private static final String USERNAME_KEY = "username";
    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public IGGInstagramSession(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void storeAccessToken(String accessToken, String id, String username, String name) {
        editor.putString(ID_KEY, id);
        editor.putString(NAME_KEY,name);
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putString(USERNAME_KEY,username);
        editor.commit();
    }

    /**
     * Replaces only the token, so id, username and name keep whatever values were stored before.
     */
    public void storeAccessToken(String accessToken) {
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.commit();
    }

    /**
     * Putting null through the editor removes each key, so every getter afterwards returns its
     * null default.
     */
    public void resetAccessToken() {
        editor.putString(ID_KEY, null);
        editor.putString(NAME_KEY, null);
        editor.putString(ACCESS_TOKEN_KEY, null);
        editor.putString(USERNAME_KEY, null);
        editor.commit();
    }

    public String getUsername() {
        return preferences.getString(USERNAME_KEY, null);
    }

    public String getId() {
        return preferences.getString(ID_KEY, null);
    }

    public String getName() {
        return preferences.getString(NAME_KEY, null);
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN_KEY, null);
    }
}
