package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wraps one private SharedPreferences file; every write uses commit(), which blocks until the
 * value is stored.
 */
public class LocalStorage {

	private static final String TAG = "LocalStorage";
	private final Context context;
	private final String prefsName;
	private final SharedPreferences prefs;

	// constructor
	public LocalStorage(Context context, String prefsName) {
		this.context = context;
		this.prefsName = prefsName;
		this.prefs = this.context.getSharedPreferences(this.prefsName,
				Context.MODE_PRIVATE);
	}

	public boolean keyExists(String key) {
		return this.prefs.contains(key);
	}

	public Map<String, ?> getAll() {
		return this.prefs.getAll();
	}

	// read an integer value from local storage
	public Integer readInt(String key) {
		// A missing key reads as 0, so it cannot be told from a stored 0 without keyExists.
		return this.prefs.getInt(key, 0);
	}

	// write an integer value to local storage
	public void writeInt(String key, Integer value) {
		// A null Integer or Long throws NullPointerException when it is unboxed.
		this.prefs.edit().putInt(key, value).commit();
	}

	public void writeLong(String key, Long value) {
		this.prefs.edit().putLong(key, value).commit();
	}

	public Long readLong(String key) {
		return this.prefs.getLong(key, 0);
	}

	// read a boolean value from local storage
	public boolean readBoolean(String key) {
		// A missing key reads as false.
		return this.prefs.getBoolean(key, false);
	}

	// write a boolean value to local storage
	public void writeBoolean(String key, boolean value) {
		this.prefs.edit().putBoolean(key, value).commit();
	}

	// write a string value to local storage
	public void writeString(String key, String value) {
		this.prefs.edit().putString(key, value).commit();
	}

	// read a string value from local storage
	public String readString(String key) {
		// A missing key reads as the empty string, not null.
		return this.prefs.getString(key, "");
	}

}
