/*
 * Returns the string with leading and trailing characters at or below space removed; null input
 * throws.
 */
package com.calnelor.android.portal.util;

/**
 * 本类是主要用来跟一般字符串打交道的小工具类
 */
public class StringUtil {

	/**
	 * 去除字符串首尾的空格
	 */
	public static String trimInnerSpaceStr(String str) {
		return str.trim();
	}

}
