/*
 * Tells whether the device manufacturer matches one fixed name, ignoring case, and opens the
 * system display settings; the new-task flag lets a context that is not an Activity start it.
 */
package com.prinerex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 三星手机：判断机型，跳转字体设置
 */
public class SansumgPhoneUnit {

	public static boolean isSamungPhone() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** 打开手机的显示（字体）设置 */
	public static void goToSet(Context context) {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
