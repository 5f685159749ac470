// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: the request that
// shares a message in WeChat.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	/**
	 * Unlike the SDK's Req, this one extends no BaseReq and has no checkArgs().
	 */
	public static class Req {
		/** To a friend's chat. */
		public static final int WXSceneSession = 0;
		/** To Moments (朋友圈). */
		public static final int WXSceneTimeline = 1;

		/** The sender's id of the request. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
