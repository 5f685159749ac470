/*
 * Scales a bitmap by the larger of the two box-to-image ratios, so the scaled image covers the box
 * on both axes. It then cuts a box-sized piece from the top-left corner. The input bitmap and the
 * intermediate one are recycled, so callers must not use the bitmap they passed in afterwards.
 */
package com.calnelor.android.portal.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

/**
 * 焦点图片裁剪工具类
 */
public class AdPicCutter {
    private static String TAG = "AdPicCutter";

    private static boolean DEBUG = false;

    /**
     * 裁剪逻辑 1.缩放到宽度或者高度大于图片框; 2.按照图片框进行裁剪
     * 
     * @param bm
     * @param screenWidth
     * @param screenHeight
     * @return
     */
    public static Bitmap getAdPic4bm(Bitmap bm,float screenWidth, float screenHeight) {
        int imgWidth = bm.getWidth();
        int imgHeight = bm.getHeight();
        if (DEBUG)
            Log.d(TAG, TAG);
        // Example: a 400x300 image for an 800x400 box gives ratios 2.0 and 1.33. The scale is 2.0,
        // the scaled image is 800x600, and the crop keeps the top 800x400.
        float scaleWidth = screenWidth / imgWidth;
        float scaleHeight = screenHeight / imgHeight;
        float scale;
        if (scaleWidth > scaleHeight) {
        	// 按照宽的比例缩放
        	scale = scaleWidth;
        	YokaLog.d(TAG, "按照宽的比例缩放");
        } else {
        	// 按照高的比例缩放
        	scale = scaleHeight;
        	YokaLog.d(TAG, "按照高的比例缩放");
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // 缩放到宽度或者高度大于图片框
        Bitmap tempBitmap = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight,matrix, true);
        // createBitmap can return the source itself when no change is needed; recycling only when
        // it differs keeps the returned bitmap usable.
        if ((null != bm && !bm.isRecycled()) && (bm != tempBitmap)) {
        	bm.recycle();
        }
        // 按照图片框进行裁剪
        Bitmap adPic = Bitmap.createBitmap(tempBitmap, 0, 0,(int) screenWidth, (int) screenHeight);
        if ((null != tempBitmap && !tempBitmap.isRecycled()) && (adPic != tempBitmap)) {
            tempBitmap.recycle();
        }
        return adPic;
    }
}
