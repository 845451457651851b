/*
 * Stand-in for the maker's ad networks, which are not rebuilt here: it only logs what it is asked.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.util.Log;

public class AdsManager {
	private static final String TAG = "AdsManager";
	private static final AdsManager instance = new AdsManager();

	public static AdsManager getInstance() {
		return instance;
	}

	public void initAds(Activity act) {
		Log.d(TAG, "initAds " + act.getClass().getName());
	}

	public void startRquestAds(Activity act) {
		Log.d(TAG, "startRquestAds " + act.getClass().getName());
	}
}
