/*
 * Lets the user bind or unbind a Sina Weibo account and shows the stored state on screen. onCreate
 * records the state found at start. After that, onResume, every handler message and every click
 * call refreshSinaState, which compares the stored state with the one shown last. Only a change
 * from unbound to bound clears the cached friends, fetches the profile and, when the page was
 * opened for a share, closes it. Background callbacks reach the views only through the handler, so
 * view updates run on the main thread.
 */
package com.calnelor.android.portal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weibo.net.Weibo;
import com.calnelor.android.portal.ver2.util.SinaWeiboExpandImpl;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * 帐号管理: binds and unbinds the Sina Weibo account used for sharing. Started with "JUDGE_SHARE"
 * by a share that found no bound account, it finishes with result 1000 once the binding is done,
 * and the caller goes on to the Weibo share screen.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once from the "JUDGE_SHARE" extra and false when absent; it decides whether a new
	 * binding closes the page.
	 */
	private boolean judgeShare;
	/** Whether the state shown last was bound; a change to bound is a new binding. */
	private boolean shownBound;
	private TextView account_sina_name;
	private Button account_sina_bt;

	/**
	 * Message 1: SinaWeiboExpandImpl stored a new token. Message 2: the Weibo profile was saved.
	 */
	private Handler handler = new Handler() {
		// The message number is never checked, so every message just refreshes. The handler was
		// created with the activity on the main thread, so the refresh runs there.
		@Override
		public void handleMessage(Message msg) {
			refreshSinaState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTopbar();
		judgeShare = getIntent().getBooleanExtra("JUDGE_SHARE", false);
		boolean isNight = YokaConfig.pageColorState;
		findViewById(R.id.account_root).setBackgroundResource(isNight
				? R.color.root_view_background_color_night : R.color.root_view_background_color);
		findViewById(R.id.account_sina_rl).setBackgroundResource(isNight
				? R.drawable.setting_item_bg_night : R.drawable.setting_item_bg);
		int textColor = getResources().getColor(isNight ? R.color.detail_content_night
				: R.color.detail_content);
		((TextView) findViewById(R.id.account_sina_label)).setTextColor(textColor);
		((TextView) findViewById(R.id.title_text)).setTextColor(getResources().getColor(
				isNight ? R.color.title_color_night : R.color.title_color));
		account_sina_name = (TextView) findViewById(R.id.account_sina_name);
		account_sina_name.setTextColor(textColor);
		account_sina_bt = (Button) findViewById(R.id.account_sina_bt);
		account_sina_bt.setOnClickListener(this);
		// Taking the state found at start means an account already bound when the page opens is
		// not treated as a new binding by the first onResume, so the page does not close at once.
		shownBound = WeiboStateUtil.getSinaWeiboState(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the Sina login page, which stores the new token itself.
		refreshSinaState();
	}

	/** Shows the bound Weibo user (or that none is bound) and what the button will do. */
	private void refreshSinaState() {
		boolean bound = WeiboStateUtil.getSinaWeiboState(this);
		// Worked case: unbound at start, and the first refresh after authorisation finds the state
		// bound. bound is true and shownBound false, so this block runs once; later messages and
		// the next onResume find shownBound true and only redraw.
		if (bound && !shownBound) {
			SinaWeiboUtil sinaWeibo = SinaWeiboUtil.getInstance(this);
			// A new account has other friends than the cached ones.
			sinaWeibo.clearCacheFriends();
			// Right after binding, the shown name may be empty until this fetch reports back and
			// triggers another refresh.
			sinaWeibo.getUserInfo(this, new SinaWeiboUtil.UserListener() {
				@Override
				public void onSuccess(SinaWeiboUtil.UserInfo userInfo) {
					// Called on the loader's background thread.
					handler.sendEmptyMessage(2);
				}
			});
			if (judgeShare) {
				setResult(ChannelDetailActivity.ACCOUNT_RESULT_CODE);
				exitCurrentActivity(this);
			}
		}
		// Set after the block, so a repeated refresh never repeats the clearing, the fetch or the
		// finish.
		shownBound = bound;
		if (bound) {
			SinaWeiboUtil.UserInfo userInfo = SinaWeiboUtil.getInstance(this).getUserInfo();
			// A missing profile shows an empty name instead of failing.
			account_sina_name.setText(userInfo == null ? "" : userInfo.getUserName());
			account_sina_bt.setText(R.string.account_unbind);
		} else {
			account_sina_name.setText(R.string.account_unbound);
			account_sina_bt.setText(R.string.account_bind);
		}
	}

	@Override
	public void onClick(View v) {
		// The action is chosen from the stored state at click time, not from the button's label.
		if (WeiboStateUtil.getSinaWeiboState(this)) {
			SinaWeiboUtil.getInstance(this).destroyAccount();
			// This refresh is what moves shownBound back to false once the state reads unbound, so
			// a later binding counts as new.
			refreshSinaState();
		} else {
			// The authorisation ends in SinaWeiboExpandImpl, which stores the token and sends
			// message 1; when it runs in WeiboSinaLoginActivity, onResume sees the new token.
			Weibo.getInstance().authorize(this, new SinaWeiboExpandImpl(this, null, true, handler));
		}
	}
}
