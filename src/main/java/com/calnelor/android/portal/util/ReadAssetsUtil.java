/*
 * Both public readers share readAsset, which reads the whole asset through YokaUtil.readStream,
 * decodes it as UTF-8 and trims it, so a trailing newline in the file never reaches a header.
 */
package com.calnelor.android.portal.util;

import android.content.Context;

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
			try {
				return new String(YokaUtil.readStream(in), "UTF-8").trim();
			} finally {
				// Closing in the inner finally releases the asset even when reading or decoding
				// fails; if open itself fails, there is nothing to close.
				in.close();
			}
		} catch (Exception e) {
			YokaLog.e(e);
			return "";
		}
	}
}
