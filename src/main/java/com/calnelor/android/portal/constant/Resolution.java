package com.calnelor.android.portal.constant;

/**
 * Screen width and height values in pixels, kept as named constants for size comparisons.
 */
public class Resolution {
	public static final int WIDTH_480 = 480;
	public static final int HEIGHT_800 = 800;
	
	public static final int WIDTH_540 = 540;
	public static final int HEIGHT_960 = 960;
	
	public static final int HEIGHT_854 = 854;
}
