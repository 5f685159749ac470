// Stand-in for the Sina Weibo SDK's com.weibo.net.AsyncWeiboRunner: runs a Weibo request on a
// thread of its own and hands the reply to a listener there.
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	/** Returns at once; the listener is called on a new thread that has no Looper. */
	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(weibo.request(context, url, params, httpMethod, weibo.getAccessToken()));
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		};
		// A listener may stay in Looper.loop() on this thread; that must not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
}
