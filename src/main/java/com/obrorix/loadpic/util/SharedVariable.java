package com.obrorix.loadpic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The app's settings, kept in SharedPreferences: the download folder, one login token per service
 * and Cyworld's last request time.
 */
public class SharedVariable {
	private static final String PREF_NAME = "LoadPicSetting";
	private static final String KEY_SAVE_PATH = "SAVE_PATH";
	/**
	 * One key per service: type 3 is stored under "TOKEN_3".
	 */
	private static final String KEY_TOKEN = "TOKEN_";
	private static final String KEY_CY_LAST_TIME = "CY_REQUEST_LAST_TIME";

	/**
	 * The download folder set up last by getSavePath(Context).
	 */
	private static String savePath;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Sets up the download folder, its thumbnail and temp folders, and returns it: the saved
	 * choice, else a LoadPic folder on external storage.
	 */
	public static String getSavePath(Context context) {
		// Also sets savePath, which the no-argument getters build on; until this has run once they
		// see null.
		String path = getPreferences(context).getString(KEY_SAVE_PATH, null);
		if (path == null) {
			path = new File(Environment.getExternalStorageDirectory(), "LoadPic").getPath();
		}
		// mkdirs also creates the download folder as the thumbnail folder's parent; a failure is
		// not reported.
		new File(getThumbnailSavePath(path)).mkdirs();
		new File(path, ".temp").mkdirs();
		savePath = path;
		return path;
	}

	public static String getSavePath() {
		return savePath;
	}

	public static void setSavePath(Context context, String path) {
		// Committed before getSavePath reads it back, so the new folders are made at once.
		getPreferences(context).edit().putString(KEY_SAVE_PATH, path).commit();
		getSavePath(context);
	}

	public static String getThumbnailSavePath() {
		return getThumbnailSavePath(savePath);
	}

	public static String getThumbnailSavePath(String path) {
		return path + "/.thumbnail";
	}

	public static String getTempPath() {
		return savePath + "/.temp";
	}

	public static String getTokenValue(Context context, int type) {
		return getPreferences(context).getString(KEY_TOKEN + type, null);
	}

	public static void setTokenValue(Context context, int type, String value) {
		getPreferences(context).edit().putString(KEY_TOKEN + type, value).commit();
	}

	public static void removeTokenValue(Context context, int type) {
		getPreferences(context).edit().remove(KEY_TOKEN + type).commit();
	}

	public static void setCyRequestLastTime(Context context) {
		// Milliseconds since the epoch; getCyRequestLastTime gives 0 when it was never set.
		getPreferences(context).edit().putLong(KEY_CY_LAST_TIME, System.currentTimeMillis()).commit();
	}

	public static long getCyRequestLastTime(Context context) {
		return getPreferences(context).getLong(KEY_CY_LAST_TIME, 0);
	}
}
