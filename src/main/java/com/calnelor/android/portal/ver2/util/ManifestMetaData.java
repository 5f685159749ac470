/*
 * Reads an integer from the application element's meta-data in this package's own manifest through
 * PackageManager with GET_META_DATA; Bundle.getInt gives 0 for a key that is absent.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestMetaData {

	/**
	 * 读取AndroidManifest中application的meta-data整数值
	 */
	public static int getInt(Context context, String key) throws PackageManager.NameNotFoundException {
		return context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getInt(key);
	}
}
