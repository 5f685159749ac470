package com.calnelor.android.portal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.DialogError;
import com.weibo.net.WeiboException;
import com.calnelor.android.portal.ver2.util.SinaWeiboExpandImpl;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;

/**
 * 新浪微博授权页面, opened by SinaWeiboExpandImpl.startLoginPageActivity. It shows Sina's
 * authorisation page full screen; the redirect that ends it carries "access_token", "expires_in"
 * and "uid", which SinaWeiboExpandImpl.onComplete stores. A refusal, an error or leaving the page
 * ends in onCancel, onWeiboException or onError.
 */
public class WeiboSinaLoginActivity extends BuildinWebViewActivity {

	/** Sina's callback page for apps without one of their own. */
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private SinaWeiboExpandImpl listener;
	/** Set once Sina has answered, so leaving is no longer a cancel. */
	private boolean answered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new SinaWeiboExpandImpl(this, null, false, null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith(REDIRECT_URL)) {
					view.stopLoading();
					handleRedirect(Uri.parse(url));
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				answered = true;
				listener.onError(new DialogError());
				finish();
			}
		});
	}

	@Override
	protected String getUrl() {
		return "https://api.weibo.com/oauth2/authorize?display=mobile&response_type=token&client_id="
				+ SinaWeiboUtil.SINA_WEIBO_APP_KEY + "&redirect_uri=" + Uri.encode(REDIRECT_URL);
	}

	/** The answer's values come in the address's query or fragment. */
	private void handleRedirect(Uri uri) {
		Bundle values = new Bundle();
		for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
			if (part == null) {
				continue;
			}
			for (String pair : part.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
				}
			}
		}
		answered = true;
		String error = values.getString("error");
		if (error == null) {
			listener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException());
		}
		finish();
	}

	@Override
	public void finish() {
		if (!answered) {
			answered = true;
			listener.onCancel();
		}
		super.finish();
	}
}
