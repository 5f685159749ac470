/*
 * Reports whether external storage is currently mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.calnelor.android.portal.util;

import android.os.Environment;

/**
 * SDCard辅助工具
 */
public class SDCardUtil {

	public static boolean sdCardExists() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
}
