package com.ironsource.mobilcore;

/**
 * Stand-in for the interstitial SDK's callback: told how a show request ended.
 */
public interface CallbackResponse {

	enum TYPE {
		/** No interstitial was ready, so none was shown. */
		INTERSTITIAL_NOT_READY
	}

	void onConfirmation(TYPE type);
}
