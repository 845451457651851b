package com.weltaria.game;

import com.weltaria.common.UserApp;

import java.io.File;

public class GameActHelper {

	/**
	 * The app's external cache folder, ending in File.separator.
	 */
	public static String getExternalCacheDirPathStatic() {
		return UserApp.curApp().getExternalCacheDir().getAbsolutePath() + File.separator;
	}
}
