/*
 * Builds WeChat SDK messages for three kinds of share: the app recommendation, an article or its
 * image, and a forum post. Every path sets a title, a description and a thumbnail on a
 * WXMediaMessage and ends in send. send registers the app and maps the scene number. The thumbnail
 * always comes from thumb, which falls back to the bundled share icon whenever no picture can be
 * decoded.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal800.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享。scene 为 0 时分享到朋友圈，为 1 时分享给好友。
 */
public class WeixinUtil {

	/**
	 * Used both to create the API object and to register the app before each send.
	 */
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/** The page the app recommendation links to. */
	private static final String RECOMMEND_URL = "http://mobile.portal.example/";

	/**
	 * Side length in pixels of the square thumbnail; the source is stretched to it whatever its
	 * aspect ratio.
	 */
	private static final int THUMB_SIZE = 100;

	/**
	 * 推荐给朋友：the app's page with the recommendation title and text, and the share icon as
	 * thumbnail.
	 */
	public static void sendToWeiXin(Context context, int scene) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = RECOMMEND_URL;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = context.getString(R.string.recommended_title);
		msg.description = context.getString(R.string.recommended_description);
		// A null path makes thumb use the share icon.
		msg.thumbData = thumb(context, null);
		send(context, msg, scene, "recommend");
	}

	/**
	 * Shares the article's page, or with onlyImage the picture at localImgPath alone. The picture,
	 * when there is one, is also the thumbnail; otherwise the share icon is. localImgPath may be
	 * null or empty; an image-only share without the file shows a toast instead.
	 */
	public static void sendToWeiXin(Context context, String localImgPath, Data data,
			boolean onlyImage, int scene) {
		WXMediaMessage msg;
		if (onlyImage) {
			// isEmpty is checked first, so new File is never given a null path.
			if (TextUtils.isEmpty(localImgPath) || !new File(localImgPath).exists()) {
				Toast.makeText(context, R.string.share_when_img_not_exists, Toast.LENGTH_LONG).show();
				return;
			}
			WXImageObject image = new WXImageObject();
			image.imagePath = localImgPath;
			msg = new WXMediaMessage(image);
		} else {
			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = data.getUrl();
			msg = new WXMediaMessage(page);
			msg.title = data.getTitle();
			// An article read in full (JsonParserUtil.parseData) keeps its summary in collectdata.
			msg.description = data.summary != null || data.collectdata == null ? data.summary : data.collectdata.summary;
		}
		// In a webpage share, an image file that decodes becomes the thumbnail, and a null path or
		// an unreadable file gives the icon.
		msg.thumbData = thumb(context, localImgPath);
		send(context, msg, scene, onlyImage ? "img" : "webpage");
	}

	/**
	 * Shares a forum post's page. Its first image is the thumbnail when the image loader has it
	 * on disc; otherwise the share icon is.
	 */
	public static void clubSendToWeiXin(Context context, int scene, String url3g, String title,
			String description, String imageUrl, String tid) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url3g;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		// findInCache only looks in the image loader's disc cache, so nothing is downloaded here;
		// an empty URL or an image that is not cached gives null, and so the icon.
		File cached = TextUtils.isEmpty(imageUrl) ? null
				: DiscCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiscCache());
		msg.thumbData = thumb(context, cached != null ? cached.getAbsolutePath() : null);
		// The tid is added to the transaction tag so that the tag names the post.
		send(context, msg, scene, "post" + tid);
	}

	private static void send(Context context, WXMediaMessage msg, int scene, String kind) {
		// A new API object is created and registered for every send, so no state is kept between
		// shares.
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is the kind followed by the current time in milliseconds, e.g. "img"
		// then the millis.
		req.transaction = kind + System.currentTimeMillis();
		req.message = msg;
		// Only 0 selects the timeline; every other value, not just 1, goes to a chat session.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/** A small JPEG of the picture at imagePath, or of the share icon when there is none. */
	private static byte[] thumb(Context context, String imagePath) {
		// decodeFile returns null for a file it can't decode, and that case also falls back to the
		// icon.
		Bitmap bitmap = TextUtils.isEmpty(imagePath) ? null : BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weixin_share_icon_new);
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compressed as JPEG at quality 85 into bytes, which become the message's thumbData.
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
