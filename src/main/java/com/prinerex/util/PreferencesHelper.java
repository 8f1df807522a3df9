/*
 * Wraps one SharedPreferences with fixed defaults for reads. Every put commits synchronously, so
 * the value is on disk when the call returns.
 */
package com.prinerex.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesHelper {
	private SharedPreferences sp;

	public PreferencesHelper(SharedPreferences sp) {
		this.sp = sp;
	}

	/** 不存在时返回"" */
	public String getString(String key) {
		// HelpUtil passes this empty default to Gson, which treats it as no data.
		return sp.getString(key, "");
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	/** 不存在时返回false */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
