package com.weltaria.common;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;

public class BaseActivityHelper {

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	public static Uri getFileUri(Context ctx, File file) {
		return Uri.fromFile(file);
	}

	/**
	 * The online parameter under key, as the online-parameter service (not part of this project)
	 * leaves it in the app's default preferences; "" when none.
	 */
	public static String getOnlineConfigParams(String key) {
		return PreferenceManager.getDefaultSharedPreferences(UserApp.curApp()).getString(key, "");
	}

	/**
	 * Analytics are not part of this project: the event goes to the log.
	 */
	public static void onEvent(String tag, String eventId) {
		UserApp.LogD("DBT-Event", tag + ": " + eventId);
	}
}
