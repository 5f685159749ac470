/*
 * Detaches and drops the drawable of an ImageView, then empties the shared Universal Image Loader
 * memory cache; it does nothing for a null view or a view with no drawable.
 */
package com.calnelor.android.portal.ver2.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MemoryUtil {

	public static void clearImageView(ImageView imageV) {
		if (imageV != null) {
			if (imageV.getDrawable() != null) {
				imageV.getDrawable().setCallback(null);
				imageV.setImageDrawable(null);
				ImageLoader.getInstance().clearMemoryCache();
			}
		}
	}
	
}
