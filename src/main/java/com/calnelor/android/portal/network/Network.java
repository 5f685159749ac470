/*
 * Builds each request through HeaderUtil and sends it with a new DefaultHttpClient. That client
 * gets the proxy from HttpClientUtil and fixed timeouts, and is shut down afterwards. The
 * singleton keeps no per-request state, so calls from several threads share only the lazily
 * created instance.
 */
package com.calnelor.android.portal.network;

import android.content.Context;

import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.HeaderUtil;
import com.calnelor.android.portal.util.HttpClientUtil;
import com.calnelor.android.portal.util.YokaLog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts requests built by HeaderUtil and returns the response body as a UTF-8 string. Every
 * failure, a missing network included, gives null. Calls block, so run them off the UI thread.
 */
public class Network {

	private static final String TAG = "Network";

	/**
	 * In milliseconds: 5 s to connect, and 15 s without data while reading, before the request
	 * fails and null is returned.
	 */
	private static final int CONNECTION_TIME_OUT = 5000;
	private static final int SOCKET_TIME_OUT = 15000;

	private static Network instance;

	private Network() {
	}

	/**
	 * synchronized, so two threads calling for the first time cannot each create an instance.
	 */
	public static synchronized Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	/**
	 * 以表单POST请求接口
	 * @param params 表单参数，可为null
	 * @param interfaceCode 接口号
	 * @return 服务器返回的内容，失败时为null
	 */
	public String requestByPostMethod(Context context, Map<String, String> params, String interfaceCode) {
		return execute(context, HeaderUtil.constructHeader(context, params, interfaceCode));
	}

	/**
	 * 以multipart表单上传图片到Url.uploadImageUrl：params为文本字段，图片在字段"file"中
	 * @return 服务器返回的内容（含image_id），失败时为null
	 */
	public String requestByPostSendImage4Url(Context context, Map<String, String> params, String interfaceCode, File file) {
		// A null request from HeaderUtil ends here, before the file is touched.
		HttpUriRequest request = HeaderUtil.constructHeader4Url(context, params, interfaceCode, Url.uploadImageUrl);
		if (request == null) {
			return null;
		}
		// The same params are passed to HeaderUtil and also added here as UTF-8 text parts. A null
		// value becomes the text "null" through String.valueOf.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName(HTTP.UTF_8));
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.addTextBody(param.getKey(), String.valueOf(param.getValue()),
						ContentType.create("text/plain", HTTP.UTF_8));
			}
		}
		// file must be non-null, because its name becomes the part's filename. The cast below
		// requires HeaderUtil to have built an HttpPost.
		builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
		((HttpPost) request).setEntity(builder.build());
		return execute(context, request);
	}

	/**
	 * Only a 200 response yields a body. Other statuses and all exceptions are logged and fall
	 * through to null.
	 */
	private String execute(Context context, HttpUriRequest request) {
		if (request == null) {
			return null;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpClientUtil.setProxy(context, client);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIME_OUT);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			YokaLog.e(TAG, "status " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			YokaLog.e(TAG, e.toString());
		} finally {
			// Runs on every path, so each call's connections are released even after a read error.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
