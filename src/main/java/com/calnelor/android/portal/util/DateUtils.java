/*
 * Reformats a date string from one SimpleDateFormat pattern to another, building both formatters
 * on each call; text the source pattern can't parse comes back unchanged.
 */
package com.calnelor.android.portal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

	/**
	 * 把srcPattern格式的时间字符串转成wantedPattern格式，无法解析时原样返回
	 */
	public static String formatStringToWantedByFormat(String srcPattern, String wantedPattern, String date) {
		try {
			return new SimpleDateFormat(wantedPattern).format(new SimpleDateFormat(srcPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
