/*
 * Reads one Java-serialized object back from a file path; any failure, from opening to class
 * lookup, is logged through YokaLog and gives null.
 */
package com.calnelor.android.portal.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class DataUtil {

	/**
	 * 反序列化文件中保存的对象，失败时返回null
	 */
	public static Object deserializeData(Context context, String path) {
		// Starts as null so the finally block closes only a stream that was really opened; an
		// error on close is dropped so it can't replace the result.
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			YokaLog.e(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
