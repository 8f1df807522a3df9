/*
 * Keeps one lazily created, lock-guarded instance that stores an integer day per key in the
 * pushdate_preferences file.
 */
package com.prinerex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录广告推送的日期（当月第几天）
 */
public class RuiyouPre {
	private static RuiyouPre instance;
	private SharedPreferences sp;

	private RuiyouPre(Context context) {
		// Uses the application context so the instance held in the static field does not keep an
		// Activity alive.
		sp = context.getApplicationContext().getSharedPreferences("pushdate_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized RuiyouPre getInstance(Context context) {
		if (instance == null) {
			instance = new RuiyouPre(context);
		}
		return instance;
	}

	/** 不存在时返回0 */
	public int getPushDate(String key) {
		return sp.getInt(key, 0);
	}

	public void savePushDate(String key, int day) {
		sp.edit().putInt(key, day).commit();
	}
}
