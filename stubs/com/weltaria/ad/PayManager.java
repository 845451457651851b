/*
 * Stand-in for the maker's billing, which is not rebuilt here: it only logs its start, and nothing
 * is ever paid.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.util.Log;

public class PayManager {
	private static final String TAG = "PayManager";
	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	public void init(Activity act) {
		Log.d(TAG, "init " + act.getClass().getName());
	}
}
