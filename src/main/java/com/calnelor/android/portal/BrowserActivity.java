/*
 * Web page opened from a push notification. It reuses the built-in browser and changes only where
 * the address comes from, plus a one-time report of the push.
 */
package com.calnelor.android.portal;

import android.os.Bundle;

import com.calnelor.android.portal.ver2.util.PushCallbackTracer;

/**
 * Opens the http address of a type 1 push message (extra "Url"), started from the notification.
 * Like SlidingActivity for type 0, it reports the opened push by its "push_id".
 */
public class BrowserActivity extends BuildinWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pushId = getIntent().getStringExtra("push_id");
		// Without a push id nothing is reported; the page still loads.
		if (pushId != null) {
			new PushCallbackTracer(this).tracePush(pushId);
		}
	}

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("Url");
	}
}
