/*
 * Converts dp to pixels: at density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, which the cast truncates
 * to 21.
 */
package com.calnelor.android.portal.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp转px：dp乘以屏幕密度，加0.5取整
	 */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
