// Stand-in for the Sina Weibo SDK's com.weibo.net.Weibo. It sends nothing over the network: each
// request is kept in SENT, so a test can read what was shared. It has one account: authorising
// opens the listener's login page on the stand-in's own authorisation page, whose one link signs
// that account in with a fixed token, and users/show.json answers that account's profile, its
// picture on the stand-in server. Every other request is answered "{}".
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.xt.inter.SinaWeiboBean;
import com.xt.inter.SinaWeiboExpandListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Weibo {

	/** Base of the API's URLs. */
	public static final String SERVER = "https://api.weibo.com/2/";
	/** Intent extra key of the SinaWeiboBean handed to the login page. */
	public static final String SINA_WEIBO_BEAN = "com.weibo.net.SINA_WEIBO_BEAN";

	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	/** Where the authorisation page sends its answer; the values follow "#". */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/** The uid of the one account. */
	public static final String UID = "1000000001";
	/** The account's name. */
	public static final String SCREEN_NAME = "时尚小编";
	/** The answer when the user confirms: a token for the account, valid for one day. */
	public static final String CONFIRMED = REDIRECT_URL
			+ "#access_token=stand-in-token&expires_in=86400&uid=" + UID;

	/** A request as it was sent. */
	public static class Request {
		public final String url;
		public final String httpMethod;
		public final WeiboParameters params;

		Request(String url, String httpMethod, WeiboParameters params) {
			this.url = url;
			this.httpMethod = httpMethod;
			this.params = params;
		}
	}

	/** Every request sent, oldest first. */
	public static final List<Request> SENT = Collections.synchronizedList(new ArrayList<Request>());

	private static Weibo instance;

	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/** Has the listener open its login page on a page whose one link leads to CONFIRMED. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		// Here the listener must be a SinaWeiboExpandListener or the cast throws
		// ClassCastException; the SDK's authorize opens its own WebView dialog for any
		// WeiboDialogListener.
		String page = "data:text/html;charset=utf-8," + Uri.encode("<a href=\"" + CONFIRMED + "\">授权</a>");
		((SinaWeiboExpandListener) listener).startLoginPageActivity(new SinaWeiboBean(page, REDIRECT_URL));
	}

	/** Keeps the request in SENT and answers it: the account's profile to users/show.json for its uid, else "{}". */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		// The token argument goes unused and no WeiboException is ever thrown here; the SDK's
		// request adds the token to the call and throws on an error reply.
		SENT.add(new Request(url, httpMethod, params));
		if (url.equals(SERVER + "users/show.json") && UID.equals(params.getValue("uid"))) {
			return "{\"id\":\"" + UID + "\",\"screen_name\":\"" + SCREEN_NAME + "\",\"gender\":\"f\","
					+ "\"avatar_large\":\"http://img1.cdn.example/pic/weibo-" + UID + "-180x180.jpg\"}";
		}
		return "{}";
	}
}
