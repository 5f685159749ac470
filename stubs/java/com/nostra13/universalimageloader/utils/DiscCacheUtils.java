// Stand-in for universal-image-loader's utils.DiscCacheUtils, a name the served 1.9.2 lacks:
// hands on to 1.9.2's DiskCacheUtils.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class DiscCacheUtils {

	private DiscCacheUtils() {
	}

	/** The cached file of the uri, or null when it is not in the cache. */
	public static File findInCache(String imageUri, DiskCache discCache) {
		return DiskCacheUtils.findInCache(imageUri, discCache);
	}
}
