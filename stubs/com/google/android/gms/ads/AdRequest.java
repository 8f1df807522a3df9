package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request; it carries nothing, as no ads are served here.
 */
public class AdRequest {
	/** Reported to listeners: no ad was available. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
