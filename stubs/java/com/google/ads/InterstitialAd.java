/*
 * Stand-in for the old AdMob SDK's InterstitialAd (com.google.ads), the main screen's popup.
 * Ads are not rebuilt: it loads nothing and is never ready, so show() is never reached.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
