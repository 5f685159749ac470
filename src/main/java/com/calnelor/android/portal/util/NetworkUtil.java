/*
 * Answers questions about the active network through ConnectivityManager. Every method starts from
 * getActiveNetwork, which treats a network that exists but is not yet connected as no network at
 * all. getMobileProxyHost builds on that to find the mobile proxy, which getURLConnection here and
 * HttpClientUtil apply to their own kinds of connection.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class NetworkUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnected(Context context) {
		return getActiveNetwork(context) != null;
	}

	/**
	 * 当前联网方式："wifi"，或移动网络的接入点名（如cmnet、cmwap），没有网络时返回null
	 */
	public static String getCurrentNetworkTypeName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// A mobile network reports its access point name as extra info, and the type name is the
		// fallback; "mobile" is used only when both are null.
		String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		// Lowercased so that callers can compare the name without regard to case, e.g. "CMWAP"
		// becomes "cmwap".
		return name != null ? name.toLowerCase() : "mobile";
	}

	/**
	 * 打开到url的连接，移动网络设有代理（如cmwap）时经代理连接
	 */
	public static HttpURLConnection getURLConnection(String url, Context context) throws IOException {
		String proxyHost = getMobileProxyHost(context);
		// With no proxy, the connection opens directly, the same as on wifi.
		if (proxyHost != null) {
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(proxyHost, Proxy.getDefaultPort()));
			return (HttpURLConnection) new URL(url).openConnection(proxy);
		}
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * The proxy host of the mobile network in use (port: Proxy.getDefaultPort()), or null on wifi
	 * or when none is set.
	 */
	static String getMobileProxyHost(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// The system proxy host is read only on a mobile network, so a proxy set while on wifi is
		// never applied through this method.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return Proxy.getDefaultHost();
		}
		return null;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as none, so isConnected stays false until the
		// link is up.
		return info != null && info.isConnected() ? info : null;
	}
}
