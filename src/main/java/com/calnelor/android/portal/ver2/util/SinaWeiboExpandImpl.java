/*
 * Handles the outcome of a Sina Weibo authorization dialog and opens the login screen on request.
 * On success it takes the token, its lifetime in seconds and the user id from the returned Bundle.
 * It stores them with the current time through the SinaWeiboUtil singleton and installs a matching
 * AccessToken on the Weibo singleton. Error and cancel only show a toast. When created with
 * fromSetting true and a handler, a successful authorization also sends that handler message 1.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.xt.inter.SinaWeiboBean;
import com.xt.inter.SinaWeiboExpandListener;
import com.calnelor.android.portal.WeiboSinaLoginActivity;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

public class SinaWeiboExpandImpl implements SinaWeiboExpandListener {

    private static final String TAG = "SinaWeiboAuthImpl";
    private Context mContext;
    private String mImagePath;
    private boolean mFromSetting;  // 是否通过设置进入授权
    private Handler mHandler = null;

    public SinaWeiboExpandImpl(Context context, String imagePath, boolean fromSetting, Handler handler) {
        this.mContext = context;
        this.mImagePath = imagePath;
        this.mFromSetting = fromSetting;
        this.mHandler = handler;
    }

    @Override
    public void onComplete(Bundle values) {
        // Bundle 解析
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        // Prints *** when a token arrived and null otherwise, so the token value itself never
        // reaches the console.
        System.out.println("token：：：：：：：：：：：：：：：：= " + (token != null ? "***" : null));
        System.out.println("有效期为：：：：：：：：：：：：：：：：" + expires_in);
        String uid = values.getString("uid");
        //更新授权数据
        SinaWeiboUtil sinaWeibo = SinaWeiboUtil.getInstance(mContext);
        sinaWeibo.setSinaAccessToken(token);
        sinaWeibo.setSinaTokenExpireIn(expires_in);
        sinaWeibo.setSinaUid(uid);
        // The stored expires_in is counted from this timestamp, because getEffectiveSinaToken
        // subtracts it from the current time, so it must be written together with the new token.
        sinaWeibo.signLoginTime();


        AccessToken accessToken = new AccessToken(token, SinaWeiboUtil.SINA_WEIBO_APP_SECRET);
        accessToken.setExpiresIn(expires_in);
        accessToken.setUid(uid);
        Weibo weibo = Weibo.getInstance();
        // 保存数据
        weibo.setAccessToken(accessToken);

        // Message 1 goes out only when fromSetting is true and a handler was given; other callers
        // get no notification at all.
        if (mFromSetting) {
            // 从设置页面进入授权时通知 handler
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onError(DialogError e) {
        // 显示授权错误信息
        Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_failed), Toast.LENGTH_LONG).show();
        YokaLog.e(TAG, "Sina Auth error : " + e.getMessage());
    }

    @Override
    public void onCancel() {
        // 显示取消授权信息
        Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_cancel), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // 显示授权错误信息
        Toast.makeText(mContext, mContext.getString(R.string.weibo_auth_failed), Toast.LENGTH_LONG).show();
        YokaLog.e(TAG, "Sina Auth exception : " + e.getMessage());
    }

    @Override
    public void startLoginPageActivity(SinaWeiboBean swBean) {
        // A null bean starts nothing.
        if (swBean != null) {
            Intent intent = new Intent(mContext, WeiboSinaLoginActivity.class);
            intent.putExtra(Weibo.SINA_WEIBO_BEAN, swBean);
            mContext.startActivity(intent);
        }
    }
}
