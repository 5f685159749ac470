// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject: a web page
// shared in WeChat.
package com.tencent.mm.sdk.modelmsg;

/**
 * There is no constructor taking the url here, unlike the SDK's class.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
