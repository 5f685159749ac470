/*
 * Resets the stored page number to 1 for a fixed set of keys, changing only keys that already
 * exist, then commits through the caller's editor.
 */
package com.calnelor.android.portal.util;

import android.content.SharedPreferences;

/**
 * 用来操作首选项的辅助工具类
 */
public class SharedPreferencesUtil {

	/**
	 * 重置page number
	 * 
	 * @param sharedPreferences
	 *            SharedPreferences对象
	 * @param editor
	 *            SharedPreferences Editor
	 */
	public static void resetPageNumber(SharedPreferences sharedPreferences,
			SharedPreferences.Editor editor) {
		if (sharedPreferences.contains("12")) {
			editor.putInt("12", 1);
		}
		if (sharedPreferences.contains("2")) {
			editor.putInt("2", 1);
		}
		if (sharedPreferences.contains("1")) {
			editor.putInt("1", 1);
		}
		if (sharedPreferences.contains("6")) {
			editor.putInt("6", 1);
		}
		if (sharedPreferences.contains("9")) {
			editor.putInt("9", 1);
		}
		if (sharedPreferences.contains("3")) {
			editor.putInt("3", 1);
		}
		if (sharedPreferences.contains("13")) {
			editor.putInt("13", 1);
		}
		// The commit runs even when no key matched. It also commits any other change the caller
		// left pending on the same editor.
		editor.commit();
	}

}
