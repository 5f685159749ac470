/*
 * Sends an Apache HttpClient through the mobile network's system proxy. The host comes from
 * NetworkUtil.getMobileProxyHost and the port from Proxy.getDefaultPort; on wifi, or with no proxy
 * set, the client's parameters are left as they were.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpClientUtil {

	/**
	 * 移动网络设有代理（如cmwap）时为client设置代理，否则不做改动
	 */
	public static void setProxy(Context context, HttpClient client) {
		String proxyHost = NetworkUtil.getMobileProxyHost(context);
		if (proxyHost != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, Proxy.getDefaultPort()));
		}
	}
}
