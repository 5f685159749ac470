// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXImageObject: a picture shared
// in WeChat.
package com.tencent.mm.sdk.modelmsg;

/**
 * Only imagePath is offered here; the SDK's class also carries imageData and has a constructor
 * taking a Bitmap.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	/** The picture's file on this device. */
	public String imagePath;
}
