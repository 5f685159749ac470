/*
 * Short field names for request header values; the codes are used as the keys and must match what
 * the server expects.
 */
package com.calnelor.android.portal.constant;

public class Header {
	public static final String CUSTOMER_ID = "hc";
	public static final String AGENCY = "ha";
	public static final String MODEL = "hmd";
	public static final String SCREEN_SIZE = "hsz";
	public static final String SYSTEM_VERSION = "hsv";
	public static final String INTERFACE = "hi";
	public static final String ACCESS_MODE = "ham";
	public static final String VERSION = "hv";
	public static final String USER_ID = "hu";
}
