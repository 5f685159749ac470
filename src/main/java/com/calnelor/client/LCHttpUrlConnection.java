/*
 * Opens an HTTP connection for a URL string through the application's network helper, using the
 * application context. It returns null instead of throwing when the URL fails the string check or
 * when opening the connection raises any exception, which is logged, so callers must check the
 * result for null before using it.
 */
package com.calnelor.client;

import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class LCHttpUrlConnection {
	/**
	 * The private constructor means the class is used only through its static method.
	 */
	private LCHttpUrlConnection() {
		
	}
	
	/**
	 * 获得HttpURLConnection连接
	 * @param url URL地址
	 * @return HttpURLConnection{@link HttpURLConnection}
	 * @throws MalformedURLException URL异常
	 * @throws IOException IO异常
	 */
	public static HttpURLConnection getHttpConnection(String url)
			throws MalformedURLException, IOException {
		if (YokaUtil.checkStr(url)) {
			HttpURLConnection urlcon = null;
			try {
				urlcon = NetworkUtil.getURLConnection(url,
						YokaApplication.getContext());
			} catch (Exception e) {
				YokaLog.e(e);
			}
			return urlcon;
		}
		return null;
	}
}
