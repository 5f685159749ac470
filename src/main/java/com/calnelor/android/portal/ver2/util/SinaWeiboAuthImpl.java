/*
 * Handles the result of a Sina Weibo authorization dialog. On success, it builds an AccessToken
 * from the returned bundle and installs it on the shared Weibo instance. It then either sends
 * message 1 to the given Handler, when started from settings, or starts an activity carrying the
 * image path and finishes the current one. Error, exception and cancel each show a long toast, and
 * the two failure cases also log the message.
 */
package com.calnelor.android.portal.ver2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

/**
 * 描述：用新浪微博授权的真正实现类
 * 
 */
public class SinaWeiboAuthImpl implements WeiboDialogListener {
	private static final String TAG = "SinaWeiboAuthImpl";

	private Context mContext = null;
	private String mImagePath = null;
	private boolean mFromSetting = false;
	
	private Handler mHandler = null;

	public SinaWeiboAuthImpl(Context context, String imagePath, boolean fromSetting, Handler handler) {
		mContext = context;
		mImagePath = imagePath;
		mFromSetting = fromSetting;
		mHandler = handler;
	}

	@Override
	public void onComplete(Bundle values) {
        // Values are read by key from the bundle; a missing key yields null, which is passed on to
        // the token unchanged.
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String uid = values.getString("uid");

        AccessToken accessToken = new AccessToken(token, "YOUR_CONSUMER_SECRET");
        accessToken.setExpiresIn(expires_in);
        
        accessToken.setUid(uid);
        Weibo.getInstance().setAccessToken(accessToken);
		// mFromSetting picks the follow-up: settings callers get a Handler message with what set
		// to 1, or nothing when the handler is null.
		if (mFromSetting) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
		} else {
			// This path needs mContext to be an Activity, because after starting the intent it is
			// cast to Activity and finished; the image path travels under the extra key imagePath.
			Intent intent = new Intent();
			intent.putExtra("imagePath", mImagePath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
		}
	}

	@Override
	public void onError(DialogError e) {
		Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_failed), Toast.LENGTH_LONG).show();
		YokaLog.e(TAG, "Sina Auth error : " + e.getMessage());
	}

	@Override
	public void onCancel() {
		Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_cancel), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_failed), Toast.LENGTH_LONG).show();
		YokaLog.e(TAG, "Sina Auth exception : " + e.getMessage());
	}
}
