// Stand-in for the AdMixer ad SDK, which can't be had here: the ad settings, kept and unused.
package com.admixer;

public class AdInfo {
	String adKey;
	boolean testMode;

	public AdInfo(String adKey) {
		this.adKey = adKey;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
