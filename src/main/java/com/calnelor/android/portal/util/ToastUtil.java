/*
 * Shows a toast at once and picks LENGTH_LONG or LENGTH_SHORT from a flag, so callers don't pass
 * the platform constants.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * @param isLongTime 显示时长，false为短时间，true为长时间
	 */
	public static void showToast(Context context, String message, boolean isLongTime) {
		Toast.makeText(context, message, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
