/*
 * Collects screen size, device ID, model, OS release and the app's version name into one
 * DeviceInfo, built on the first call and kept in a static field for every later call.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calnelor.android.portal.bean.DeviceInfo;

public class DeviceInfoUtil {

	private static DeviceInfo deviceInfo;

	/**
	 * 批量获得设备信息
	 */
	public static DeviceInfo getDeviceInfo(Context context) {
		// Only the first call reads the system, so later calls return the same object, ignore
		// their context and report the pixel sizes seen at that first call.
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();

			// 分辨率
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			deviceInfo.setScreenWidth(dm.widthPixels);
			deviceInfo.setScreenHeight(dm.heightPixels);

			// 電話信息
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceInfo.setDeviceID(telephonyManager.getDeviceId());
			deviceInfo.setDeviceModel(Build.MODEL);
			deviceInfo.setSystemVersion(Build.VERSION.RELEASE);

			// 軟件版本號
			PackageInfo pinfo;
			PackageManager pm = context.getPackageManager();
			try {

				pinfo = pm.getPackageInfo(context.getPackageName(), 0);
				deviceInfo.setSoftVersion(pinfo.versionName);

			} catch (PackageManager.NameNotFoundException e) {
				deviceInfo.setSoftVersion("");
			}

			return deviceInfo;
		} else {
			return deviceInfo;
		}
	}

}
