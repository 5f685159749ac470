/*
 * Integer ids for the content channels, plus two larger ids, 9999 and 10000, that sit well outside
 * the channel range.
 */
package com.calnelor.android.portal.constant;

public class Channel {
	public static final int FAVORITE = 9999;
	public static final int SPECIALTOPIC = 10000;
	
	// 频道
	public static final int BEAUTY = 1;
	public static final int TRENDS = 2;
	public static final int LIFE = 3;
	public static final int STAR = 6;
	public static final int LUXURY = 9;
	public static final int ELITE = 12;
    public static final int MAN = 13;
}
