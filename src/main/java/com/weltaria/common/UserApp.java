/*
 * The application object. onCreate publishes itself through the static curApp accessor, which
 * other helpers use for preferences and files. It also records, from the first created activity,
 * whether Android restored the process. The process keeps one cached thread pool, and integer
 * settings are read and written in the default shared preferences.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: its thread pool, its preferences and its log.
 */
public class UserApp extends Application {
	private static UserApp curApp;
	private static boolean allowShowInter = true;
	/**
	 * A cached pool makes threads on demand and reuses idle ones; every caller of getThreadPool
	 * shares it.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private boolean firstActivitySeen;
	private boolean restored;

	public static UserApp curApp() {
		return curApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// curApp() returns null until this line has run.
		curApp = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only the first activity of the process tells whether Android restored it.
				if (!firstActivitySeen) {
					firstActivitySeen = true;
					// A non-null bundle means the activity is recreated from saved state. Later
					// activities never change the flag, which
					// onlyTheFirstActivityTellsARestoredStart checks with a bundled activity
					// followed by a plain one.
					restored = savedInstanceState != null;
				}
			}
			@Override
			public void onActivityStarted(Activity activity) {
			}
			@Override
			public void onActivityResumed(Activity activity) {
			}
			@Override
			public void onActivityPaused(Activity activity) {
			}
			@Override
			public void onActivityStopped(Activity activity) {
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * 进程是否由系统直接恢复到已保存的界面
	 */
	public boolean isRestored() {
		return restored;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public int getSharePrefParamIntValue(String key, int def) {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, def);
	}

	public void setSharePrefParamIntValue(String key, int value) {
		// apply writes to disk asynchronously, but a getInt made right after in this process
		// already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value).apply();
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 是否允许展示插屏，点击广告离开游戏时关闭
	 */
	public static void setAllowShowInter(boolean allow) {
		allowShowInter = allow;
	}
}
