package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the interstitial SDK. No ads are served here: a show request ends at once with
 * INTERSTITIAL_NOT_READY.
 */
public class MobileCore {

	public enum LOG_TYPE {
		DEBUG, PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
		}
	}
}
