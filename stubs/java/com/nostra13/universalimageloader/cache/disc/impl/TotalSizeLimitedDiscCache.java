// Stand-in for universal-image-loader's cache.disc.impl.TotalSizeLimitedDiscCache, a name the
// served 1.9.2 lacks: a disc cache capped at a total size, built on 1.9.2's LruDiscCache.
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * When the files together pass maxCacheSize bytes the least recently used go first. get() gives
 * null for an image that is not in the cache.
 */
public class TotalSizeLimitedDiscCache extends LruDiscCache {

	public TotalSizeLimitedDiscCache(File cacheDir, int maxCacheSize) {
		// Files are named by the MD5 of the uri here; the library's constructor with these two
		// arguments uses its default HashCodeFileNameGenerator instead.
		super(cacheDir, new Md5FileNameGenerator(), maxCacheSize);
	}

	/**
	 * Keeps each download whole, as the cache this stands in for did: 1.9.2's loader asks a
	 * synchronous load (loadImageSync) to stop after its first chunk, which left it uncached.
	 */
	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		return super.save(imageUri, imageStream, null);
	}
}
