package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener: the callbacks the app overrides.
 */
public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
