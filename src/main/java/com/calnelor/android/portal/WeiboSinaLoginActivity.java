/*
 * Sina Weibo authorisation in the built-in browser. The start address and the redirect address
 * come from the SinaWeiboBean extra, and the WebViewClient set here checks each started page for
 * the redirect prefix. handleRedirect parses the answer and reports exactly one outcome to a
 * SinaWeiboExpandImpl. finish reports a cancel when no outcome has been given yet.
 */
package com.calnelor.android.portal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.xt.inter.SinaWeiboBean;
import com.calnelor.android.portal.ver2.util.SinaWeiboExpandImpl;

/**
 * 新浪微博授权页面, opened by SinaWeiboExpandImpl.startLoginPageActivity with the SinaWeiboBean the
 * Weibo library made. It shows the bean's authorisation page full screen; the redirect that ends
 * it carries "access_token", "expires_in" and "uid", which SinaWeiboExpandImpl.onComplete stores.
 * A refusal, an error or leaving the page ends in onCancel, onWeiboException or onError.
 */
public class WeiboSinaLoginActivity extends BuildinWebViewActivity {

	private SinaWeiboExpandImpl listener;
	/** Set once Sina has answered, so leaving is no longer a cancel. */
	private boolean answered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new SinaWeiboExpandImpl(this, null, false, null);
		final String redirectUrl = bean().getRedirectUrl();
		// super.onCreate has already called loadUrl, but page events arrive later on the main
		// thread, so they reach this client.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Matched by prefix, so a query or fragment after the redirect address still
				// counts; stopLoading keeps the view from loading the redirect address itself.
				if (url.startsWith(redirectUrl)) {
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
		return bean().getUrl();
	}

	/**
	 * Read from the intent on each call; a missing bean fails as soon as getUrl or onCreate uses
	 * it.
	 */
	private SinaWeiboBean bean() {
		return (SinaWeiboBean) getIntent().getSerializableExtra(Weibo.SINA_WEIBO_BEAN);
	}

	/** The answer's values come in the address's query or fragment. */
	private void handleRedirect(Uri uri) {
		Bundle values = new Bundle();
		// Worked case: a fragment access_token=abc&expires_in=3600&uid=42 with no query gives
		// three entries. The query is read first, so a key found in both keeps the fragment's
		// value. A pair without '=' or with an empty key is skipped, and "a=" stores an empty
		// value.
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
		// Set before the listener call, so the finish below adds no cancel.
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
		// Covers the back key and the top bar's back button, which both end in finish.
		if (!answered) {
			answered = true;
			listener.onCancel();
		}
		super.finish();
	}
}
