/*
 * Stand-in for the old AdMob SDK's AdView (com.google.ads), which can't be had here.
 * Ads are not rebuilt: this is an empty View that shows nothing and loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
