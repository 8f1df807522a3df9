/*
 * Logs errors under one fixed tag; a null message is written as the text null.
 */
package com.prinerex.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "FontManager";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
