// Stand-in for the AdMixer ad SDK: the full-screen ad. It shows no ad.
package com.admixer;

import android.app.Activity;

public class InterstitialAd {
	AdInfo adInfo;

	public InterstitialAd(Activity activity) {
	}

	public void setAdInfo(AdInfo adInfo, Activity activity) {
		this.adInfo = adInfo;
	}

	public void startInterstitial() {
	}
}
