/*
 * In-app browser. onCreate styles the page for day or night and sets up a WebView with JavaScript,
 * a client that keeps navigation in the view, a chrome client that copies the page title into the
 * top bar, and a listener that hands downloads to another app. It then loads getUrl(). Subclasses
 * change only getUrl or, after super.onCreate, the WebView's client. The back key and onDestroy
 * manage the view's history and lifetime.
 */
package com.calnelor.android.portal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * App内置浏览器。Shows the page named by the "url" extra (ad landing pages, vote and event pages,
 * partner sites) under the common top bar; links open inside, back walks the page history before
 * leaving. BrowserActivity and login.WebServer are the same screen under other names.
 */
public class BuildinWebViewActivity extends BaseActivity {

	/**
	 * Protected so that subclasses can replace its clients after super.onCreate.
	 */
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTopbar();
		boolean isNight = YokaConfig.pageColorState;
		findViewById(R.id.webview_root).setBackgroundResource(isNight
				? R.color.root_view_background_color_night : R.color.root_view_background_color);
		final TextView title = (TextView) findViewById(R.id.title_text);
		title.setTextColor(getResources().getColor(isNight ? R.color.title_color_night : R.color.title_color));
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient the WebView passes clicked links to another app; an empty client
		// keeps them here.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		// A WebView cannot save files: downloads (such as a pushed APK link) go to the system.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		String url = getUrl();
		// Callers may pass an empty address (an item without a spread link): the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	/** The address to show; subclasses read it under their callers' extra key. */
	protected String getUrl() {
		// Called from onCreate before a subclass's own onCreate body runs, so an override may read
		// only the intent, not fields it sets itself.
		return getIntent().getStringExtra("url");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; with none left, the default handling closes
		// the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The view is destroyed before super.onDestroy; nothing may use webView after this.
		webView.destroy();
		super.onDestroy();
	}
}
