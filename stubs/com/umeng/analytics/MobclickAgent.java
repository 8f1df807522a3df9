package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK: no events are sent and there is no online config here, so every
 * config parameter reads as "" (never null).
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
