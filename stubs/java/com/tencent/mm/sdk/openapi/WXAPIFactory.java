// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat is an app that
// cannot run here, so the IWXAPI it makes only keeps each request in SENT, where a test can read
// what was shared, and reports it as taken.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request sent to WeChat, oldest first. */
	public static final List<SendMessageToWX.Req> SENT =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// This is always true here; the SDK's registerApp returns false when WeChat is not
				// installed on the device.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
