/*
 * Holds two integer constants that pick the share mode: 1 for an image only and 2 for text.
 */
package com.calnelor.android.portal.ver2.util;

public class ShareUtil {

	public static final int SHARE_IMAGE = 1; // 仅分享图片
	public static final int SHARE_TEXT = 2;
}
