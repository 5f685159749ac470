// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.IWXAPI: the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Only two of the SDK interface's methods are declared; isWXAppInstalled, handleIntent and the
 * rest are absent.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands the message to WeChat; true when it was taken. */
	boolean sendReq(SendMessageToWX.Req req);
}
