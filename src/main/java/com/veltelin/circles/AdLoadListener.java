/*
 * Puts the banner into the activity's layout on the first successful ad load; adPending then
 * blocks adding it again.
 */
package com.veltelin.circles;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
	final CirclesAndroid activity;
	AdLoadListener (CirclesAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		if (activity.adPending) {
			activity.adPending = false;
			activity.layout.addView(activity.adView, activity.adParams);
		}
	}
}
