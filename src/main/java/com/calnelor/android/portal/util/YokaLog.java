/*
 * Wraps android.util.Log so each tagged message is framed by a fixed arrow prefix and suffix and
 * gated by one constant switch. The Throwable-only e and p skip both the switch and the framing,
 * and write straight to standard error and standard output.
 */
package com.calnelor.android.portal.util;

import android.util.Log;

public class YokaLog {

	private final static String message_prefix = "----------------------->  ";
	private final static String message_suffix = "  <-----------------------";

	/**
	 * Checked by every tagged method before logging; being a final true constant, it never turns
	 * logging off at run time.
	 */
	public static final boolean LOG_SWITCH = true;

	public static void i(String tag, String message) {
		if(LOG_SWITCH)
			Log.i(tag, message_prefix + message + message_suffix);
	}

	/**
	 * For example, e("Net", "timeout") logs "----------------------->  timeout
	 * <-----------------------" under tag "Net".
	 */
	public static void e(String tag, String message) {
		// the "-----" tag is logged a second time
		if (tag.equals("-----")) {
			if(LOG_SWITCH)
				Log.e(tag, message_prefix + message + message_suffix);
		}
		if(LOG_SWITCH)
			Log.e(tag, message_prefix + message + message_suffix);
	}
	
	public static void e(String tag, String message, Throwable throwble) {
		if(LOG_SWITCH)
			Log.e(tag, message_prefix + message + message_suffix, throwble);
	}
	
	public static void w(String tag, String message){
		if(LOG_SWITCH)
			Log.w(tag, message_prefix + message + message_suffix);
	}
	
	public static void w(String tag, String message, Throwable throwble) {
		if(LOG_SWITCH)
			Log.w(tag, message_prefix + message + message_suffix, throwble);
	}

	public static void d(String tag, String message) {
		if(LOG_SWITCH)
			Log.d(tag, message_prefix + message + message_suffix);
	}

	public static void v(String tag, String message) {
		if(LOG_SWITCH)
			Log.v(tag, message_prefix + message + message_suffix);
	}
	
	/**
	 * Ignores LOG_SWITCH and has no tag; the trace goes to standard error through printStackTrace.
	 */
	public static void e(Throwable e) {
		e.printStackTrace();
	}
	
	public static void p(String message) {
		System.out.println(message);
	}
}
