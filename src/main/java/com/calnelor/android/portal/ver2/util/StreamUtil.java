/*
 * Writes and reads whole files as UTF-8 text, so a string saved with saveStringToFile loads back
 * unchanged through loadStringFromFile. Each method closes its stream in a finally block and
 * leaves any IOException to the caller.
 */
package com.calnelor.android.portal.ver2.util;

import com.calnelor.android.portal.util.YokaUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	/**
	 * 以UTF-8保存字符串到文件，覆盖原有内容
	 */
	public static void saveStringToFile(String content, String absolutePath) throws IOException {
		OutputStream out = new FileOutputStream(absolutePath);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 以UTF-8读取整个文件
	 */
	public static String loadStringFromFile(String absolutePath) throws IOException {
		InputStream in = new FileInputStream(absolutePath);
		try {
			// YokaUtil.readStream reads the whole stream before decoding, so a multi-byte
			// character is never split.
			return new String(YokaUtil.readStream(in), "UTF-8");
		} finally {
			in.close();
		}
	}
}
