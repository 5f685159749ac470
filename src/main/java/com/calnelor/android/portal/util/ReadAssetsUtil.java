package com.calnelor.android.portal.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the software's agency and customer numbers from assets. They go into request headers, so
 * an unreadable file gives "" rather than null.
 */
public class ReadAssetsUtil {

	/**
	 * 读取代理号
	 */
	public static String readAgencyID(Context context, String fileName) {
		return readAsset(context, fileName);
	}

	/**
	 * 读取客户号
	 */
	public static String readCustomerID(Context context, String fileName) {
		return readAsset(context, fileName);
	}

	private static String readAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8").trim();
		} catch (Exception e) {
			YokaLog.e(e);
			return "";
		}
	}
}
