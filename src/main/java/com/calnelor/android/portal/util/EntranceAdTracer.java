/*
 * Sends GET requests on a background thread to each tracking URL packed into one string, ignoring
 * the replies.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EntranceAdTracer extends AsyncTask<String, Void, Void> {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "EntranceAdTracer";

	/**
	 * Read timeout in milliseconds for each tracking request; the connect timeout below is 5000.
	 */
	private static int SOCKET_TIME_OUT = 7000;
	private static int CONNECTION_TIME_OUT = 5000;

	private Context context;

	public EntranceAdTracer(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			String urlParam = params[0];
			if (!TextUtils.isEmpty(urlParam)) {
				// The input holds several URLs joined by the <@y> marker; empty pieces are
				// skipped.
				String[] urlArray = urlParam.split("<@y>");

				for (String url : urlArray) {
					if (!TextUtils.isEmpty(url)) {

						// Each URL gets its own client, with the proxy and the 5 s connect and 7 s
						// read timeouts set before sending.
						HttpClient httpClient = new DefaultHttpClient();
						HttpClientUtil.setProxy(context, httpClient);

						HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParams,
								CONNECTION_TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParams,
								SOCKET_TIME_OUT);

						HttpUriRequest request = new HttpGet(url);
						request.setParams(httpParams);
						request.addHeader("Accept-Language", Locale.getDefault()
								.getLanguage());

						httpClient.execute(request);

						YokaLog.d(TAG, "请求------>" + urlParam);
					}
				}
			}
		} catch (Throwable e) {
			// The try wraps the whole loop, so the first failure ends it and the remaining URLs
			// are not requested.
			YokaLog.e(e);
		}
		return null;
	}
}
