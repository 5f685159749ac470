/*
 * Static bitmap helpers. They decode from a path, file, uri, raw resource or HTTP response; scale
 * or crop to a target size; round corners; and save to a path or to the gallery. The methods are
 * independent, and most turn failures into null or false instead of throwing.
 * getBitmapAutoFitByPathForNormal and compressImageFromFile can still throw. Callers own the
 * returned bitmaps. Only scaleBitmapCutBottom recycles its input, and scaleBitmap may hand back
 * its input unchanged.
 */
package com.calnelor.android.portal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.calnelor.android.portal800.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	// 压缩后图片长边的上限
	private static final int MAX_SIDE = 800;

	/**
	 * 从本地获取Bitmap
	 * 
	 * @param context
	 * @param localPath
	 * @return
	 */
	public static Bitmap loadLocalBitmap(Context context, String localPath) {
		// A null or empty path, or any failure while opening or decoding, yields null.
		Bitmap bitmap = null;
		if (localPath != null && !"".equals(localPath)) {
			try {
				FileInputStream fis = new FileInputStream(localPath);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (Exception e) {

			}
		}
		return bitmap;
	}

	/**
	 * Static synchronized, so one scale runs at a time across all callers. A zero size or a
	 * recycled source yields null. A failed createBitmap returns the source itself.
	 */
	public static synchronized Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
		Bitmap resizedBitmap = null;
		if (srcBitmap == null || srcBitmap.isRecycled() || width == 0 || height == 0) {
			return resizedBitmap;
		}

		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		float scaleh = (height * 1.0f) / h;
		float scalew = (width * 1.0f) / w;
		float sacle = 0;
		// When the target is larger on both sides, the larger factor makes the image cover the
		// box. Otherwise the smaller factor fits it inside. Example: 240x100 into 480x250 uses 2.5
		// and gives 600x250; 960x600 into 480x250 uses 0.4167 and gives 400x250.
		if (!((scaleh > 1) && (scalew > 1))) {
			sacle = Math.min(scaleh, scalew);
		} else {
			sacle = Math.max(scaleh, scalew);
		}
		Matrix m = new Matrix();
		// One factor on both axes keeps the aspect ratio. The true flag below turns on filtering
		// for smoother results.
		m.postScale(sacle, sacle);
		try {
			resizedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, m, true);
		} catch (Exception e) {
			e.printStackTrace();
			resizedBitmap = srcBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			resizedBitmap = srcBitmap;
		}

		return resizedBitmap;
	}

	/**
	 * 存储网络图片到sd卡
	 * 
	 * @param bitmap
	 * @param mSdPath
	 */
	public static void saveNetBitmap(Bitmap bitmap, String mSdPath) {
		if (bitmap != null) {
			String state = Environment.getExternalStorageState();

			// Nothing is written unless external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// Everything before the last separator becomes the directory, with a trailing
				// separator. Example: "/sdcard/a/b.jpg" gives "/sdcard/a/" and "b.jpg".
				String[] namesSpl = mSdPath.split(File.separator);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < namesSpl.length - 1; i++) {
					sb.append(namesSpl[i] + File.separator);
				}
				String filePath = sb.toString();
				String ImageName = namesSpl[namesSpl.length - 1];
				YokaLog.i(TAG, "filePath -> " + filePath + "------ImageName -> " + ImageName);
				boolean r =
								BitmapUtil.saveImageToPath(bitmap, filePath, ImageName);
				// Only success is logged. A failed save is silent here, and saveImageToPath prints
				// its own stack trace.
				if (r)
					YokaLog.i(TAG,
									"Save bitmap success -> "
													+ new File(filePath, ImageName)
																	.getAbsolutePath());
			}
		}
	}
	public static boolean saveImageToPath(Bitmap b, String filePath,
			String fileName) {
		if (b == null || b.isRecycled()) {
			return false;
		}
		FileOutputStream fos = null;

		try {
			File dir = new File(filePath);
			//如果文件目录不存在，则创建目录
			if (dir.isDirectory() == false) {
				// mkdirs also creates missing parents. Its result is not checked, so a failure
				// surfaces as an exception from FileOutputStream and a false return.
				dir.mkdirs();
			}
			//创建一个图片文件
			File f = new File(dir,fileName);
			// An existing file of the same name is overwritten.
			fos = new FileOutputStream(f);
			// Takes the text after the last '.'. A name without a dot yields the whole name. Only
			// an exact lowercase "png" saves as PNG; anything else saves as JPEG at quality 100.
			String endfix = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length());
			
			//进行图片压缩为文件
			if (b != null && !b.isRecycled()) {
				if(endfix!=null && endfix.trim().equals("png")){
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}else{
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				
			}
			fos.flush();
			// True means no exception was thrown. The result of compress is not checked.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, the successful return included.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Every failure ends in one of the handlers below, including the OutOfMemoryError rethrown
	 * from decoding, so this returns null instead of throwing.
	 */
	public static Bitmap downloadBitmap(Context context, String url) throws OutOfMemoryError {
		// A new client for each call, with the same proxy setup as Network. No timeouts are set
		// here.
		final HttpClient client = new DefaultHttpClient();
		Bitmap bitmap = null;
		// 设置代理
		HttpClientUtil.setProxy(context, client);

		final HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null.
			if (statusCode != HttpStatus.SC_OK) {
				YokaLog.e(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
			} else {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					Bitmap decoded;
					try {
						// The decoded result is kept only after finally has closed the stream and
						// consumed the entity, whether decoding succeeded or not.
						inputStream = entity.getContent();
						decoded = YokaUtil.getBitmap(inputStream);
					} catch (OutOfMemoryError e) {
						YokaLog.e(TAG, e.toString());
						throw new OutOfMemoryError();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
					bitmap = decoded;
				}
			}
		} catch (IOException e) {
			// Aborting releases the connection held by the failed request.
			getRequest.abort();
			YokaLog.e(TAG, "I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			YokaLog.e(TAG, "Incorrect URL: " + url);
		} catch (Throwable e) {
			getRequest.abort();
			YokaLog.e(TAG, "Error while retrieving bitmap from " + url, e);
		}
		return bitmap;
	}

	/**
	 * Scales to the target width and keeps the top of the image, cutting from the bottom. Example:
	 * 400x800 to 200x300 scales by 0.5 and keeps the top 600 source rows. A target taller than the
	 * scaled image makes scaleh exceed h, so createBitmap throws and null is returned.
	 */
	public static Bitmap scaleBitmapCutBottom(Bitmap srcBitmap, int width, int height) {
		Bitmap resizedBitmap = null;
		// Unlike scaleBitmap, invalid input returns the source itself rather than null.
		if (srcBitmap == null || width == 0 || height == 0 || srcBitmap.isRecycled()) {
			return srcBitmap;
		}
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		float scalew = (width * 1.0f) / w;
		Matrix m = new Matrix();
		m.postScale(scalew, scalew);
		float aH = h * scalew;
		float HSacle = (height * 1.0f) / aH;
		int scaleh = (int) (h * HSacle);
		try {
			// Takes the first scaleh source rows at full width, and the matrix then scales them by
			// scalew, so the output is width by about height.
			resizedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, scaleh, m, true);
			// The source is recycled once a new bitmap exists, so callers must use only the
			// returned one.
			if (srcBitmap != null && !srcBitmap.isRecycled() && resizedBitmap != srcBitmap) {
				srcBitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	/**
	 * 按给定的宽和高对图片文件进行采样解码，宽或高不大于0时按原图解码
	 * 
	 * @param file
	 *            图片文件
	 * @param width
	 *            目标宽
	 * @param height
	 *            目标高
	 * @return new Bitmap
	 */
	public static Bitmap getBitmapAutoFitByPathForNormal(File file, int width,
					int height) throws OutOfMemoryError {
		Bitmap bitmap = null;
		if (width > 0 && height > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(file.getPath(), opts);
			float optswidth = opts.outWidth;
			float optsheight = opts.outHeight;
			YokaLog.d(TAG, "Bitmap (width,heigh) =>" + optswidth + "," + optsheight);
			float wSacle = optswidth / width;
			float hSacle = optsheight / height;
			float sacle = 1;
			if ((wSacle > 1) || (hSacle > 1)) {// 图片比要拉伸的图片大做等比例缩小
				sacle = Math.max(wSacle, hSacle);
			}
			// Example: a 1000x600 file for 100x100 gives factors 10 and 6, so inSampleSize is 10.
			// A file smaller than the target on both sides keeps 1.
			opts.inSampleSize = (int) Math.ceil(sacle);
			opts.inJustDecodeBounds = false;
			try {
				bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryError();
			}
		} else {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// The full decode uses 2 bytes per pixel. The sampled path above uses ARGB_8888.
				bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			} catch (OutOfMemoryError e) {
				throw new OutOfMemoryError();
			}
		}
		return bitmap;
	}

	/**
	 * 保存Bitmap到相册
	 * 
	 * @param context
	 * @param bitmap
	 */
	public static void saveBitmapToPhoto(final Context context, final Bitmap bitmap) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// context must be an Activity because of the cast. This body runs on its UI
				// thread.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
								"myPhoto", "");
				// Rescans the whole external storage root, not just the inserted image.
				// insertImage stores the bitmap with the title "myPhoto" and an empty description.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
				Toast.makeText(context,
								context.getResources().getString(R.string.save_success),
								Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static Bitmap readBitmap(Context context, int resid) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// RGB_565 drops alpha and halves the memory of ARGB_8888. The purgeable flags let the
		// system reclaim pixel memory where the platform supports them.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resid), null, opt);
	}

	/**
	 * 圆角（头像）：圆角半径为短边的一半
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: a 100x60 bitmap gets radius 30, so both short sides become full semicircles. A
		// square becomes a circle.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = Math.min(width, height) / 2f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded shape was drawn, which leaves
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 按采样率解码uri（图库的content://或相机的file://）指向的图片，长边不超过约MAX_SIDE
	 */
	public static Bitmap compressImageFromFile(Uri uri, Context context) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass only reads the size into opts. The uri is opened again for the second
		// pass because the first stream is used up.
		decode(uri, context, opts);
		// Example: 2000x1500 gives ceil(2000 / 800) = 3. A long side of 800 or less gives 1. A
		// size that could not be read gives 0 or less, which the decoder treats as 1.
		opts.inSampleSize = (int) Math.ceil(Math.max(opts.outWidth, opts.outHeight) / (float) MAX_SIDE);
		opts.inJustDecodeBounds = false;
		return decode(uri, context, opts);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options opts) throws FileNotFoundException {
		// Each call opens and closes its own stream. An unreadable uri throws
		// FileNotFoundException, which reaches the caller.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Only skip differs from the wrapped stream; every other call passes straight through.
	 */
	public static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream mInputStream) {
			super(mInputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// Keeps skipping until n bytes are passed. When the wrapped stream skips 0, one byte
			// is read to make progress. Returns less than n only at end of stream.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
