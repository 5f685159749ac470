/*
 * Downloads images over HTTP into local files. One overload asks a resizing service for a scaled
 * copy and stores it in the image directory under the source URL's last path segment, printing any
 * failure; the other fetches a URL through the app's proxy into a given path and records success
 * or failure as a boolean preference keyed by that path.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelor.android.portal.constant.Directory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载类
 */
public class DownloadUtil {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "DownloadUtil";

	/** 获取分类文章图片的宽 Width */
	private static final int COMPRESS_CATEGORY_IMAGE_WIDTH = 250;
	/** 获取详情文章图片的宽 Width */
	private static final int COMPRESS_DETAIL_IMAGE_WIDTH = 350;

	/**
	 * @param url
	 * @param category
	 *            文章类型（0代表分类,其余数字表示详情）
	 */
	public static void downloadImage(String url, int category) {
		// The request is the service address with imageurl set to the source URL and width set to
		// 250 for category 0 or 350 for any other value.
		StringBuffer sb = new StringBuffer();
		sb.append("http://modp1.imagecdn.example/a.jpg?");
		sb.append("imageurl");
		sb.append("=");
		sb.append(url);
		sb.append("&");
		sb.append("width");
		sb.append("=");
		if (category == 0) {
			sb.append(COMPRESS_CATEGORY_IMAGE_WIDTH);
		} else {
			sb.append(COMPRESS_DETAIL_IMAGE_WIDTH);
		}

		HttpClient httpClient = new DefaultHttpClient();
		// The local name is everything after the last slash, so a URL ending in /pics/a1.jpg is
		// saved as a1.jpg; with no slash, -1 + 1 = 0 keeps the whole string.
		int position = url.lastIndexOf("/");
		String imageName = url.substring(position + 1, url.length());
		String filePath = Directory.DIRECTORY_IMAGE + "/" + imageName;
		HttpGet httpGet = new HttpGet(sb.toString());
		HttpResponse httpResponse = null;
		try { // 执行GET请求
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed request leaves httpResponse null, and any status other than 200 skips the
		// write, so the method returns with no file.
		if (httpResponse != null && HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				File localFile = new File(filePath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(localFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				InputStream is = null;
				try {
					is = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				byte[] buff = new byte[4096];
				int len = 0;
				// A file or content that could not be opened leaves nothing to copy.
				if (fos != null && is != null) {
					try {
						while (true) {
							len = is.read(buff);
							if (len == -1) {
								break;
							}
							fos.write(buff, 0, len);
						}
						is.close();
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Consuming the entity finishes reading the response so the connection behind it can
			// be released.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 通用下载图片方法
	 * 
	 * @param url
	 *            图片在服务器端地址
	 * @param filePath
	 *            存储到本地的路径
	 */
	public static void downloadImage(Context context, String url,
			String filePath) {
		// Records the outcome in the "YokaSP" preferences under filePath. The flag is false when
		// the reply is not 200 or any exception is thrown, and true otherwise.
		DefaultHttpClient httpClient = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"YokaSP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		httpClient = new DefaultHttpClient();
		// Applies HttpClientUtil's proxy setting for this context before any request is made.
		HttpClientUtil.setProxy(context, httpClient);
		HttpGet httpGet;
		HttpResponse httpResponse;
		InputStream is;
		FileOutputStream fos;
		byte[] buff = new byte[2 * 1024];
		int len = 0;
		try {
			httpGet = new HttpGet(url);
			httpResponse = httpClient.execute(httpGet);
			if (HttpStatus.SC_OK == httpResponse.getStatusLine()
					.getStatusCode()) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					File localFile = new File(filePath);
					fos = new FileOutputStream(localFile);
					is = entity.getContent();
					while (true) {
						len = is.read(buff);
						if (len == -1) {
							break;
						}
						fos.write(buff, 0, len);
					}
					is.close();
					fos.flush();
					fos.close();
				}

				if (entity != null) {
					entity.consumeContent();
				}
			} else {
				// Turning a non-200 status into an exception sends it through the same catch that
				// records false.
				throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			editor.putBoolean(filePath, false).commit();
			YokaLog.d(TAG, "下载广告图片失败");
			return;
		} finally {
			// Runs on both paths, including after the catch's return, so the client's connections
			// are shut down however the method ends.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only when the try finished without an exception, so a 200 reply with no entity
		// also records true with no file written.
		editor.putBoolean(filePath, true).commit();
		YokaLog.d(TAG, "开机屏广告下载成功");
	}

}
