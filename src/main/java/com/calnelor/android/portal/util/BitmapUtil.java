package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.calnelor.android.portal.ver2.util.BitmapUtil2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * loadLocalBitmap comes from BitmapUtil2.
 */
public class BitmapUtil extends BitmapUtil2 {

	// 压缩后图片长边的上限
	private static final int MAX_SIDE = 800;

	/**
	 * 圆角（头像）：圆角半径为短边的一半
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = Math.min(width, height) / 2f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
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
		decode(uri, context, opts);
		opts.inSampleSize = (int) Math.ceil(Math.max(opts.outWidth, opts.outHeight) / (float) MAX_SIDE);
		opts.inJustDecodeBounds = false;
		return decode(uri, context, opts);
	}

	private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options opts) throws FileNotFoundException {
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
}
