/*
 * Gives every screen that extends it three shared services: string settings kept in the private
 * preferences file named by Config.prefkey, one image loader for the whole process, and an
 * interstitial ad. LoadInterstitialView must set up the ad before StartInterstitialView can show
 * it.
 */
package com.ixdarix.makefriend;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.admixer.AdInfo;
import com.admixer.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * What every screen shares: the preferences in Config.prefkey, the image loader and the
 * interstitial ad.
 */
public class BaseActivity extends Activity {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is static, so only the first screen created in the process configures it, and
		// later screens reuse that setup.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	// "" when the key was never set.
	public String getPreference(String key) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public void setPreference(String key, String value) {
		SharedPreferences pref = getSharedPreferences(Config.prefkey, MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(key, value);
		// commit returns only after the value has been stored.
		ed.commit();
	}

	public void LoadInterstitialView() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdInfo(new AdInfo(Config.adkey), this);
	}

	/**
	 * Does nothing until LoadInterstitialView has run on this same screen.
	 */
	public void StartInterstitialView() {
		if (interstitialAd != null) {
			interstitialAd.startInterstitial();
		}
	}
}
