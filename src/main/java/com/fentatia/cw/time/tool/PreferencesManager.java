/*
 * Wraps the private "cw_time" preferences file; each write is committed at once.
 */
package com.fentatia.cw.time.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写应用的 SharedPreferences 设置
 */
public class PreferencesManager {
	private SharedPreferences preferences;

	public PreferencesManager(Context context) {
		preferences = context.getSharedPreferences("cw_time", Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public void write(String key, String value) {
		// commit writes synchronously and its result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	public void write(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
