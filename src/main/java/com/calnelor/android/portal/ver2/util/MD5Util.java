/*
 * Hashes the text's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lowercase
 * hex digits, giving 32 characters. The checked exceptions are rethrown unchecked, since Java
 * guarantees both MD5 and UTF-8.
 */
package com.calnelor.android.portal.ver2.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 字符串的MD5值，32位小写十六进制。null按"null"计算
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(string).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a negative byte positive: -1 becomes 255 and is written
				// as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
