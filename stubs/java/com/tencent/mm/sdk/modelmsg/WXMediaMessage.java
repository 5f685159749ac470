// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: a message shared
// in WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What the message carries: a web page, a picture. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** The thumbnail, a JPEG or PNG picture. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/**
	 * This is the only constructor here; the SDK's class also has a no-argument constructor and
	 * setThumbImage(Bitmap).
	 */
	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
