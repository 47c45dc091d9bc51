/*
 * Reads and writes values in the private preferences file named by PREFS_NAME. getInstance builds
 * a new wrapper on every call, but Android hands back the same SharedPreferences object for one
 * name, so all wrappers see the same data. Each save, remove and clear commits synchronously
 * before returning, and the commit result is ignored.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "homi";

	private SharedPreferences sp;

	private SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 每次按传入的Context取应用的同一份SharedPreferences
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		return new SharedPreferencesHelper(context);
	}

	/**
	 * 没有该值时返回""
	 */
	public String getString(String key) {
		// A stored empty string also comes back as "", so it cannot be told apart from a missing
		// key.
		return sp.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInteger(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void saveInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * The overload follows the argument type: a long goes to saveLong and must be read back with
	 * getLong.
	 */
	public void save(String key, String value) {
		saveString(key, value);
	}

	public void save(String key, long value) {
		saveLong(key, value);
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
