/*
 * Loads bitmaps by url through three tiers in turn: an in-memory cache, a local file, then a
 * background network download that writes the file and fills the cache. The memory cache keeps
 * five recently used bitmaps strongly and pushes overflow into a soft-reference map the garbage
 * collector may empty. Every imageDownload call restarts a 15-second timer that empties both tiers
 * when it fires. waitCacheQueue holds one pending download per url until its task finishes.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.YokaLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AsynImageLoader {

	private static final String TAG = "AsynImageLoader";
	/**
	 * 软引用,用来缓存Bitmap对象
	 */
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
					new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
	/**
	 * 缓存当前正在下载的Bitmap
	 */
	private HashMap<String, ImageInfo> waitCacheQueue = new HashMap<String, ImageInfo>();

	/**
	 * When true, files are decoded with -1,-1 and downloads are cached unscaled; when false, files
	 * use 100,100 and downloads pass through scaleBitmap(480, 250) before caching.
	 */
	private boolean isNotBitmapCompress;

	public static interface ImageDownloadListener {
		/**
		 * 图片下载成功后回调
		 */
		public void downloadSuccess();

		/**
		 * 图片下载失败后回调
		 */
		public void downloadFailed();
	}

	private class ImageInfo {
		String jpgSdPath;
		String url;
		ImageDownloadListener downloadListener;

		public ImageInfo(String jpgSdPath, String url, ImageDownloadListener downloadListener) {
			this.jpgSdPath = jpgSdPath;
			this.url = url;
			this.downloadListener = downloadListener;
		}
	}

	long timestamp = 0;

	/**
	 * Access-ordered map of at most 5 bitmaps. A put beyond that evicts the eldest entry and moves
	 * that bitmap into sSoftBitmapCache as a soft reference.
	 */
	private final HashMap<String, Bitmap> mBitmapCache =
					new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {

						@Override
						protected boolean removeEldestEntry(
										HashMap.Entry<String, Bitmap> eldest) {
							if (size() > 5) {
								sSoftBitmapCache.put(eldest.getKey(),
												new SoftReference<Bitmap>(eldest.getValue()));
								return true;
							}
							return false;
						}
					};

	/**
	 * Handler() binds to the Looper of the thread that builds the loader, so the loader needs a
	 * thread with a Looper, and purger runs on that thread.
	 */
	private final Handler purgeHandler = new Handler();
	private final Runnable purger = new Runnable() {
		public void run() {
			YokaLog.d(TAG, "AsynImageLoader overtime clear Cache!!!");
			clearCache();
		}
	};

	
	/**
	 * @param context
	 * @param jpgSdPath  图片本地路径名称
	 * @param url  需要下载的图片的网络url
	 * @param downloadListener 图片下载后的回调接口
	 * @param needLoading 是否需要下载图片ture 需要,false 不需要
	 */
	public Bitmap imageDownload(Context context, String jpgSdPath, String url,
					ImageDownloadListener downloadListener, boolean needLoading) {

		// Rescheduling on every call means the caches are cleared only after 15 s with no
		// imageDownload calls.
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url); // 从缓存中读取
		if (bitmap == null) {
			bitmap = findSdCardBitmap(jpgSdPath); // 从SDCARD或者手机上读取
			if (bitmap == null) {// 网络下载
				// When a download starts the method returns null at once; the caller hears the
				// result only through the listener and must call imageDownload again to take the
				// bitmap from the cache.
				if (needLoading) {
					// start a download unless one is already waiting for this url
					ImageInfo imageInfo = waitCacheQueue.get(url);
					// A second request for a url that is already pending starts nothing and its
					// listener is not stored, so only the first caller's listener hears the
					// outcome.
					if (imageInfo == null) {
						ImageInfo imInfo = new ImageInfo(jpgSdPath, url, downloadListener);
						waitCacheQueue.put(url, imInfo);
						BitmapDownloaderTask bitmapDownloaderTask =
										new BitmapDownloaderTask(context, jpgSdPath, url,
														downloadListener);
						bitmapDownloaderTask.execute();
					}
				}
			} else {
				// A file hit is cached under the url, not the path.
				addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	
	/**
	 * Static, so one window is shared by every caller in the process; it is updated only when
	 * isFastDoubleClick returns true.
	 */
	private static long lastClickTime;

	/**
	 * Returns false within 6100 ms after the last call that returned true, otherwise records the
	 * time and returns true. Example: true at t=0, false at t=3000, true at t=7000; a zero gap
	 * also returns true.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 6100) {
			return false;
		}
		lastClickTime = time;
		return true;
	}

	
	/**
	 * 设置图片是否需要压缩
	 */
	public void setBitmapNotCompress(boolean isNotCompress) {
		isNotBitmapCompress = isNotCompress;
	}

	
	/**
	 * 生成BitMap
	 */
	private Bitmap findSdCardBitmap(String jpgSdPath) {
		File f = new File(jpgSdPath);
		Bitmap bitmap = null;
		YokaLog.d(TAG, "Exist:" + f.exists() + " findSdCardBitmap ---> " + jpgSdPath);
		if (f.exists()) {
			// An OutOfMemoryError in either branch empties both caches and leaves bitmap null, so
			// imageDownload falls through to a download.
			if (isNotBitmapCompress) {
				try {
					bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(f, -1, -1);
				} catch (OutOfMemoryError e) {
					System.out.println("!!!!OutOfMemoryError");
					clearCache();
					System.out.println("#####clear cache");
				}
			} else {
				try {
					bitmap = BitmapUtil.getBitmapAutoFitByPathForNormal(f, 100, 100);
				} catch (OutOfMemoryError e) {
					clearCache();
				}
			}
			if (bitmap != null) {
				YokaLog.d(TAG, "Small Bitmap (width,heigh) =>" + bitmap.getWidth() + ","
								+ bitmap.getHeight());
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap;
		synchronized (mBitmapCache) {
			bitmap = mBitmapCache.get(key);
			if (bitmap != null) {
				// Move element to the head of the queue so it is not removed
				mBitmapCache.remove(key);
				mBitmapCache.put(key, bitmap);
				return bitmap;
			}
		}
		// A soft-tier hit is returned without being moved back into the strong tier, so it can
		// still be collected later.
		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				sSoftBitmapCache.remove(key);
			}
		}

		return null;
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// Null or recycled bitmaps are never cached, so a failed decode or a recycled image is not
		// served later.
		if (bitmap != null && !bitmap.isRecycled()) {
			synchronized (mBitmapCache) {
				mBitmapCache.put(key, bitmap);
			}
		}
	}

	
	/**
	 * 从等待下载队列中删除key
	 */
	private void removeWaitCacheQueue(String key) {
		synchronized (waitCacheQueue) {
			waitCacheQueue.remove(key);
		}
	}

	
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String mUrl;// 图片下载网络地址
		private String mSdPath;// 图片sd卡存储路径
		private Context context;
		private ImageDownloadListener downloadListener;

		public BitmapDownloaderTask(Context context, String sdPath, String url,
						ImageDownloadListener imageListener) {
			mUrl = url;
			mSdPath = sdPath;
			this.context = context;
			downloadListener = imageListener;
		}

		// Actual download method, run in the task thread
		protected Bitmap doInBackground(String... params) {
			Bitmap mBitmap = null;
			// An OutOfMemoryError during download is swallowed and yields null, which
			// onPostExecute reports as a failure.
			try {
				mBitmap = BitmapUtil.downloadBitmap(context, mUrl);
			} catch (OutOfMemoryError e) {

			}
			// The full downloaded bitmap is written to mSdPath, so a later file lookup decodes it
			// again with the current compression setting.
			if (mBitmap != null) {
				// save bitmap sd card
				BitmapUtil.saveNetBitmap(mBitmap, mSdPath);
			}
			return mBitmap;
		}

		// Once the image is downloaded, caches it and notifies the listener
		protected void onPostExecute(Bitmap bitmap) {
			// Caching comes before the success callback, so a listener that calls imageDownload
			// again finds the bitmap under mUrl.
			if (bitmap != null) {
				if (isNotBitmapCompress) {
					addBitmapToCache(mUrl, bitmap);
				} else {
					Bitmap bmpCompress = BitmapUtil.scaleBitmap(bitmap, 480, 250);
					addBitmapToCache(mUrl, bmpCompress);
				}
				downloadListener.downloadSuccess();
			} else {
				downloadListener.downloadFailed();
			}
			// remove from WaitCacheQueue.
			removeWaitCacheQueue(mUrl);
		}
	}

	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, 15 * 1000);
	}

	/**
	 * Drops the references without recycling, so bitmaps already handed out stay usable.
	 */
	public void clearCache() {
		mBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * Recycles every live bitmap in both tiers before clearing them, so any bitmap that
	 * imageDownload returned earlier becomes unusable and must not be drawn again; a
	 * RuntimeException is logged and ends the pass.
	 */
	public void forceClearCache() {
		try {
			YokaLog.d(TAG, "forceClearCache()"
					+ "before ==mBitmapCache is =="+mBitmapCache.size()+",sSoftBitmapCache is "+sSoftBitmapCache.size());
			Bitmap map = null;
			Iterator<Bitmap> iter = mBitmapCache.values().iterator();
			while (iter.hasNext()) {
				map = iter.next();
				if (map != null) {
					if (!map.isRecycled()) {
						map.recycle();
						System.gc();
					}
				}
			}
			mBitmapCache.clear();

			Iterator<SoftReference<Bitmap>> iter1 = sSoftBitmapCache.values().iterator();
			while (iter1.hasNext()) {
				SoftReference<Bitmap> map1 = iter1.next();
				map = map1.get();
				if (map != null) {
					if (!map.isRecycled()) {
						map.recycle();
						System.gc();
					}
				}
			}
			sSoftBitmapCache.clear();
		} catch (RuntimeException e) {
			YokaLog.e(TAG, e.toString());
		}
		YokaLog.d(TAG, "forceClearCache()"
						+ "after ==mBitmapCache is =="+mBitmapCache.size()+",sSoftBitmapCache is "+sSoftBitmapCache.size());
	}
}
