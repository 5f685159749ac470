/*
 * Static helpers shared across the portal: network checks, blank-string tests, HTTP download into
 * bytes, storage paths and free space, bitmap decoding and saving, day/night background colours,
 * channel index mapping, an offline-download prompt and a running-service lookup. getBytes and
 * getBitmap both rely on readStream to turn a stream into a byte array, and getLocalImgPath hands
 * off to saveBitmapToLocal only when the target file is not already cached. No fields are kept, so
 * calls share no state; setBrightness alone needs an instance.
 */
package com.calnelor.android.portal.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnelor.android.portal.DownloadOffLineActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.LCHttpUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;

public class YokaUtil {
	/**
	 * isNetworkAvailable: 判断网络是否可用
	 * 
	 * @param avtcontext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context avtcontext) {
		ConnectivityManager connectivity = (ConnectivityManager) avtcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The system service lookup can yield null, which is treated as offline.
		if (connectivity == null) {
			return false;
		} else {
			// 获取所有网络连接信息
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			// Returns on the first connected entry of any type; a null or empty array falls
			// through to false.
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 仅当移动网络已连接或正在连接时返回true
	public static boolean checkNetStateType(Context avtcontext) {
		ConnectivityManager connMgr = (ConnectivityManager) avtcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return true;
		}
		// Both remaining paths return false, so the Wi-Fi state never changes the result; only the
		// mobile state decides it.
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return false;
		}
		return false;
	}

	/**
	 * 判断是不是空字符串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkStr(String str) {
		// For example, null, "" and "   " all give false, while " a " gives true because it is not
		// blank after trimming.
		if (null == str || "".equals(str) || "".equals(str.trim())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the whole response body only when the server answers 200; any other status, such as
	 * 404, returns null without reading the body.
	 */
	public static byte[] getBytes(String urlstr) throws MalformedURLException, IOException {
		byte[] tempData = null;
		HttpURLConnection conn = LCHttpUrlConnection.getHttpConnection(urlstr);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = conn.getInputStream();
			tempData = readStream(in);
			// The input stream is closed only on the 200 path, after readStream has drained it.
			in.close();
		}
		return tempData;
	}

	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, for example a
	 * 2500-byte stream might arrive as 1024, 1024 and 452. It does not close the input, which is
	 * left to the caller, and a null stream gives null.
	 */
	public static byte[] readStream(InputStream is) throws IOException {
		if (is != null) {
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// collected bytes afterwards.
			outSteam.close();
			return outSteam.toByteArray();
		}
		return null;

	}

	/**
	 * 判断Sd卡是否存在
	 * 
	 * @return Sd卡已挂载时返回true
	 */

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a card mounted read-only reports false here.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param filepath
	 *            文件磁盘的地址
	 * @return 返回有效的文件路径
	 */

	public static String getStoragePath(String filepath) {

		// filepath is joined by plain string concatenation, so it needs its own leading slash:
		// "/portal/cache" becomes "<external root>/portal/cache". The mkdirs result is ignored, so
		// the path is returned even if the directory could not be created.
		String result = "";

		if (hasSdcard()) {
			File installFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filepath);

			if (!installFile.exists()) {
				installFile.mkdirs();
			}
			result = installFile.getPath();
		} else {
			// Without a mounted card, the same relative path is placed under the download cache
			// directory.
			File installFile = new File(Environment.getDownloadCacheDirectory().getAbsolutePath() + filepath);
			if (!installFile.exists()) {
				installFile.mkdirs();
			}
			result = installFile.getPath();
		}
		return result;
	}

	/**
	 * 从输入流中读取位图
	 * 
	 * @param inputStream
	 *            位图文件的输入流
	 * @return 位图
	 */
	public static Bitmap getBitmap(InputStream inputStream) throws IOException {
		// 读取字节
		byte[] data = YokaUtil.readStream(inputStream);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory at the cost
		// of alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inJustDecodeBounds = false;
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}

	/**
	 * 取图片网址最后一个"/"起的部分作为文件名，并判断是否已经存在，如果不存在，再创建
	 * 
	 * @param imgUrl
	 *            图片的网址
	 * @param bitmap
	 *            就是url对应的图片位图
	 * @param cacheDir
	 *            就是需要存到磁盘的路径
	 * @return 如果已经存在了或者创建成功，返回图片的本地路径
	 */
	public static String getLocalImgPath(String imgUrl, Bitmap bitmap, File cacheDir) throws IOException {
		if (!checkStr(imgUrl))
			return null;
		String filename = imgUrl.substring(imgUrl.lastIndexOf("/"));
		String imgPath = "";
		File myCaptureFile = new File(cacheDir, filename);

		if (myCaptureFile.exists()) {
			imgPath = Uri.fromFile(myCaptureFile).toString();
		} else {
			imgPath = saveBitmapToLocal(bitmap, filename, myCaptureFile);
		}
		return imgPath;
	}

	private static String saveBitmapToLocal(Bitmap bitmap, String filename, File myCaptureFile) throws IOException {
		String imgPath = myCaptureFile.getPath();
		FileOutputStream outputStream = new FileOutputStream(imgPath);
		// Quality 100 is the highest JPEG setting, so the image is saved with the least
		// compression loss.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		outputStream.flush();
		outputStream.close();
		return imgPath;
	}

	/**
	 * @param bmp
	 * @param name
	 *            ,文件名，注意有格式
	 * @return 返回存储路径
	 */
	public static String SaveBitmap(Bitmap bmp, String name) {
		String fileUrl = null;
		// The directory path has no leading slash, so it is resolved against the process working
		// directory rather than the filesystem root.
		File file = new File("mnt/sdcard/picture/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// Errors are only printed, and fileUrl is set before writing, so a path such as
		// "mnt/sdcard/picture/a.jpg" is returned even when saving failed. name must carry its own
		// extension.
		try {
			fileUrl = file.getPath() + "/" + name;
			FileOutputStream fos = new FileOutputStream(fileUrl);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileUrl;
	}

	public static boolean isAvaiableSpace(Context context) {
		boolean ishasSpace;
		if (hasSdcard()) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Available bytes are converted to whole MiB. For example, 100000 free blocks of 4096
			// bytes give 409,600,000 bytes, which divide to 390, above the 300 threshold, so the
			// result is true.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			Log.d("剩余空间", "availableSpare = " + availableSpare);
			// The comparison is strict, so exactly 300 MiB free counts as not enough. No card also
			// gives false. context is not read.
			if (availableSpare > 300) {
				ishasSpace = true;
			} else {
				ishasSpace = false;
			}
		} else {
			ishasSpace = false;
		}
		return ishasSpace;
	}

	/**
	 * 
	 * @param context
	 *            当前上下文
	 * @param rootView
	 *            根布局，需要改变背景的view
	 * @param tittleview
	 *            标题，需要改变背景的textview
	 * @param dateView
	 *            日期，需要改变背景的textview
	 * @param detaiView
	 *            内容，需要改变背景的textview
	 */
	public static void switchDayNight(Context context, View rootView, TextView tittleview, TextView dateView,
			TextView detaiView, boolean colorState) {
		// true selects the night palette and false the day palette. Any null view is skipped. In
		// the day branch dateView is left as it was, and the title uses the same colour resource
		// in both branches.
		if (colorState) {
			if (rootView != null) {
				rootView.setBackgroundColor(context.getResources().getColor(R.color.color_black));
			}
			if (tittleview != null) {
				tittleview.setBackgroundColor(context.getResources().getColor(R.color.night_tittl_text_color));
			}
			if (dateView != null) {
				dateView.setBackgroundColor(context.getResources().getColor(R.color.night_date_text_color));

			}
			if (detaiView != null) {
				detaiView.setBackgroundColor(context.getResources().getColor(R.color.night_detail_text_color));
			}

		} else {
			if (rootView != null) {
				rootView.setBackgroundColor(context.getResources().getColor(R.color.day_rf_rootview_color));
			}
			if (tittleview != null) {
				tittleview.setBackgroundColor(context.getResources().getColor(R.color.night_tittl_text_color));
			}
			if (detaiView != null) {
				detaiView.setBackgroundColor(context.getResources().getColor(R.color.day_detail_text_color));
			}
		}
	}

	/**
	 * Has the same body as switchDayNight, with the same colours, the same null checks and the
	 * same untouched dateView in day mode.
	 */
	public static void switchDayNightRF(Context context, View rootView, TextView tittleview, TextView dateView,
			TextView detaiView, boolean colorState) {
		if (colorState) {
			if (rootView != null) {
				rootView.setBackgroundColor(context.getResources().getColor(R.color.color_black));
			}
			if (tittleview != null) {
				tittleview.setBackgroundColor(context.getResources().getColor(R.color.night_tittl_text_color));
			}
			if (dateView != null) {
				dateView.setBackgroundColor(context.getResources().getColor(R.color.night_date_text_color));

			}
			if (detaiView != null) {
				detaiView.setBackgroundColor(context.getResources().getColor(R.color.night_detail_text_color));
			}

		} else {
			if (rootView != null) {
				rootView.setBackgroundColor(context.getResources().getColor(R.color.day_rf_rootview_color));
			}
			if (tittleview != null) {
				tittleview.setBackgroundColor(context.getResources().getColor(R.color.night_tittl_text_color));
			}
			if (detaiView != null) {
				detaiView.setBackgroundColor(context.getResources().getColor(R.color.day_detail_text_color));
			}
		}
	}

	/**
	 * Has an empty body, so calling it changes nothing.
	 */
	public static void switchDayNight(Context context) {

	}

	// 索引 -> 频道ID
	public static String getchannelID(int index) {
		String channelID = null;
		// For example, index 1 gives "6". Any index outside 0 to 6, such as 7 or -1, falls to
		// default and returns null.
		switch (index) {
		case 0:
			channelID = "12";
			break;
		case 1:
			channelID = "6";
			break;
		case 2:
			channelID = "2";
			break;
		case 3:
			channelID = "1";
			break;
		case 4:
			channelID = "13";
			break;
		case 5:
			channelID = "3";
			break;
		case 6:
			channelID = "9";
			break;
		default:
			break;
		}
		return channelID;

	}

	/**
	 * @param context
	 *            当前的activity
	 */
	public static void showDialog(final Context context) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(R.string.is_continue_download_offline);
		alertBuilder.setPositiveButton(R.string.download_continue, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, DownloadOffLineActivity.class);
				// NEW_TASK lets the activity start even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		alertBuilder.setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {

			// Has an empty body; the dialog's own button handling closes it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertBuilder.create().show();
	}

	/**
	 * @param con
	 *            当前的上下文
	 * @param className
	 *            service的完整类名
	 * @return 如果service正在运行返回true, 如果service没有运行返回false
	 */
	public static boolean isCurServiceRunning(Context con, String className) {

		ActivityManager activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, and each is matched by its fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static int getChannelID(String channelIDStr) {
		int channelID = -1;
		// For example, "6" gives 3, while a blank or unlisted string such as "7" keeps -1.
		if (checkStr(channelIDStr)) {
			if ("12".equals(channelIDStr)) {
				channelID = 0;
			}
			if ("2".equals(channelIDStr)) {
				channelID = 1;
			}
			if ("1".equals(channelIDStr)) {
				channelID = 2;
			}
			if ("6".equals(channelIDStr)) {
				channelID = 3;
			}
			if ("13".equals(channelIDStr)) {
				channelID = 4;
			}
			if ("3".equals(channelIDStr)) {
				channelID = 5;
			}
			if ("9".equals(channelIDStr)) {
				channelID = 6;
			}
		}
		return channelID;

	}

	@SuppressWarnings("deprecation")
	public void setBrightness(int level, Activity context, boolean colorState) {
		Settings.System.putInt(context.getContentResolver(), "screen_brightness", level);
		Window window = context.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.screenBrightness = level / 255.0F;
		window.setAttributes(attributes);
	};
}
