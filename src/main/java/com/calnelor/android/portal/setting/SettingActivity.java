/*
 * Shows the app's settings screen and handles each row's action: log in or out, open account
 * binding, check for updates, clear caches, and share a recommendation of the app. onCreate builds
 * the top bar and the rows, choosing day or night colours from YokaConfig.pageColorState, and
 * shows the app version and the size of Directory.FASHION. One onClick switch dispatches row taps
 * by view id. Cache clearing runs in the CleanCache AsyncTask behind a blocking progress dialog.
 * The share popup is created once into mPop and reused, and onResume and onDestroy close it if it
 * is open.
 */
package com.calnelor.android.portal.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnelor.android.portal.AccountActivity;
import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.WeiboShareActivity;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.login.LoginActivity;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.CheckUpdateUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.SDCardUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.util.HashMap;

/**
 * Registered in initView as the click listener for all five setting rows, so a new row needs both
 * a setOnClickListener call there and a case in onClick.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView login_username;// 用户名
	/**
	 * Holds the formatted size of Directory.FASHION, set once in initView; CleanCache sets it to
	 * the literal "0M" rather than measuring again.
	 */
	private TextView total_size;

	/**
	 * Null until the first showPopupWindow call, then reused for the life of the activity.
	 */
	private PopupWindow mPop;
	/**
	 * Used as the request code for the account screen, but onActivityResult compares it against
	 * the result code.
	 */
	public static final int ACCOUNT_RESULT_CODE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		initTopbar();
		initView();
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, because a login finished in LoginActivity sets YokaConfig.user
		// while this screen is paused; when the user is null the label keeps its current text.
		if (YokaConfig.user != null) {
			login_username.setText(YokaConfig.user.getUsername());
		}
		dismissPopwindow();
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Read once, so a night-mode change made while this screen is open only shows after the
		// activity is recreated.
		final boolean pageColorState = YokaConfig.pageColorState;

		login_username = (TextView) findViewById(R.id.login_username);
		login_username.setTextColor(pageColorState ? getResources().getColor(
				R.color.post_username_night) : getResources().getColor(
				R.color.post_username_day));

		RelativeLayout userName_rl = (RelativeLayout) findViewById(R.id.userName_rl);
		userName_rl
				.setBackgroundResource(pageColorState ? R.drawable.setting_item_bg_night
						: R.drawable.setting_item_bg);
		userName_rl.setOnClickListener(this);

		TextView version = (TextView) findViewById(R.id.version);
		version.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));
		version.setText(DeviceInfoUtil.getDeviceInfo(this).getSoftVersion());

		RelativeLayout shar_setting_rl = (RelativeLayout) findViewById(R.id.shar_setting_rl);
		shar_setting_rl
				.setBackgroundResource(pageColorState ? R.drawable.setting_item_bg_night
						: R.drawable.setting_item_bg);
		shar_setting_rl.setOnClickListener(this);

		RelativeLayout check_update_rl = (RelativeLayout) findViewById(R.id.check_update_rl);
		check_update_rl
				.setBackgroundResource(pageColorState ? R.drawable.setting_item_bg_night
						: R.drawable.setting_item_bg);
		check_update_rl.setOnClickListener(this);

		RelativeLayout clear_cache_rl = (RelativeLayout) findViewById(R.id.clear_cache_rl);
		clear_cache_rl
				.setBackgroundResource(pageColorState ? R.drawable.setting_item_bg_night
						: R.drawable.setting_item_bg);
		clear_cache_rl.setOnClickListener(this);

		RelativeLayout recomend_friend = (RelativeLayout) findViewById(R.id.recomend_friend);
		recomend_friend
				.setBackgroundResource(pageColorState ? R.drawable.setting_item_bg_night
						: R.drawable.setting_item_bg);
		recomend_friend.setOnClickListener(this);

		total_size = (TextView) findViewById(R.id.total_size);
		// Any failure while measuring or formatting is only printed, and the label keeps the text
		// from the layout.
		try {
			long size = FileUtil
					.getFileSize(new File(Directory.FASHION));

			String fsize = FileUtil.FormetFileSize(size);

			total_size.setText(fsize);
			YokaLog.e("size", size + "----" + fsize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView share_tt = (TextView) findViewById(R.id.share_tt);
		share_tt.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));

		TextView clear_cache_tt = (TextView) findViewById(R.id.clear_cache_tt);
		clear_cache_tt
				.setTextColor(pageColorState ? getResources().getColor(
						R.color.setting_item_night) : getResources().getColor(
						R.color.color_black));

		total_size.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));

		TextView check_update_tt = (TextView) findViewById(R.id.check_update_tt);
		check_update_tt.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));

		TextView rocomend_tt = (TextView) findViewById(R.id.rocomend_tt);
		rocomend_tt.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));

		TextView login_tt = (TextView) findViewById(R.id.login_tt);
		login_tt.setTextColor(pageColorState ? getResources().getColor(
				R.color.setting_item_night) : getResources().getColor(
				R.color.color_black));
	}

	@Override
	public void initTopbar() {
		View top_bar = findViewById(R.id.topbar);
		final boolean pageColorState = YokaConfig.pageColorState;
		findViewById(R.id.tittl_dividerline)
				.setBackgroundResource(
						pageColorState ?R.color.topbar_bottom_night : R.color.topbar_bottom);
		top_bar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night
				: R.color.top_footbar_bar);

		ImageView leftview = (ImageView) findViewById(R.id.left_view);

		final ImageView centerView = (ImageView) findViewById(R.id.center_view);
		centerView.setBackgroundResource(R.drawable.setting_title);

		findViewById(R.id.right_view).setVisibility(View.GONE);

		leftview.setImageResource(pageColorState ? R.drawable.account_back_night
				: R.drawable.account_back);
		leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCurrentActivity(mActivity);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case matches one row id registered in initView; the top-bar back button has its own
		// listener in initTopbar.
		switch (v.getId()) {
		case R.id.userName_rl:
			// Without a user, tapping the name row opens the login screen; with one, it asks for
			// confirmation before logging out.
			if (YokaConfig.user == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("温馨提示")
						.setMessage("是否退出登录！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The user is taken before the fields below are
										// cleared, since the thread runs after that.
										final LoginUser user = YokaConfig.user;
										// The server call runs on a plain thread and its result is
										// ignored, so the local logout below goes ahead whether or
										// not the request succeeds.
										new Thread() {
											@Override
											public void run() {
												HashMap<String, String> ps = new HashMap<String, String>();
												ps.put("userid",
														user == null ? "0"
																: ("" + user
																		.getUid()));
												ps.put("act", "3");
												Network.getInstance()
														.requestByPostMethod(
																SettingActivity.this,
																ps,
																"165");
											};
										}.start();

										// Clears the in-memory user and avatar at once, so
										// onResume stops refilling the name label.
										YokaConfig.user = null;
										YokaConfig.BitmapDrawable = null;
										// Each key is written in its own edit and commit, giving
										// four synchronous writes on the UI thread; clearing
										// login_uid and the stored credentials keeps the account
										// from being restored from preferences.
										SharedPreferences loginSp = getSharedPreferences(
												"login_sharedPreferenceName",
												Context.MODE_PRIVATE);
										loginSp.edit()
												.putString("login_user_name",
														"").commit();
										loginSp.edit()
												.putString("login_password", "")
												.commit();
										loginSp.edit()
												.putString("avatar", "")
												.commit();
										loginSp.edit().putString("login_uid", "")
												.commit();
										login_username.setText("");

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
			break;
		case R.id.clear_cache_rl:
			showCleanCacheDialog();
			break;
		case R.id.check_update_rl:
			// Checks connectivity first; offline, only a toast is shown and CheckUpdateUtil is
			// never created.
			if (NetworkUtil.isConnected(this)) {
				new CheckUpdateUtil(this).manualCheckUpdate();
			} else {
				Toast.makeText(this,
						getString(R.string.POOR_NETWORK_STATUS), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.shar_setting_rl:
			Intent intent = new Intent(this, AccountActivity.class);
			startActivity(intent);
			break;
		case R.id.recomend_friend:
			showPopupWindow(false, null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除缓存 询问对话框
	 */
	public void showCleanCacheDialog() {
		// Cleaning starts only from the confirm button; the negative button does nothing, so the
		// dialog just closes.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(R.string.dialog_clean_cache);
		alertBuilder.setPositiveButton(R.string.dialog_positive_confirm_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new CleanCache().execute();
					}
				}
				);
		alertBuilder.setNegativeButton(R.string.dialog_negative_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
				);

		alertBuilder.create().show();
	}

	/**
	 * 清除缓存内存缓存和文件缓存
	 */
	private class CleanCache extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			pdialog = new ProgressDialog(SettingActivity.this, 0);

			pdialog.setMessage(getString(R.string.progress_bar_clean_cache_message));
			pdialog.setTitle(getString(R.string.progress_bar_clean_cache_title));
			// Cannot be cancelled by touch or the back key, so the user waits until onPostExecute
			// dismisses it.
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.setCancelable(false);

			pdialog.show();
			pdialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ToastUtil
							.showToast(mContext,
									getString(R.string.backgourn_delet_file),
									false);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clears four stores in turn: the image loader's memory cache, data cached by
			// LocalCachDataManagerByFile, the app cache directory, and the image files in
			// Directory.FASHION, followed by the image loader's disc cache.
			ImageLoader.getInstance().clearMemoryCache();

			// 清除文件缓存
			new LocalCachDataManagerByFile(mContext).deleteCachDatas();

			// 清除缓存file
			FileUtil.deleteAllFiles(mContext, mContext.getCacheDir().toString(), false);

			// 清除缓存图片
			FileUtil.deleteAllFiles(mContext, Directory.FASHION, false);

			ImageLoader.getInstance().clearDiscCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses only if the dialog is still showing, so the call is skipped when it is
			// already gone.
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			ToastUtil.showToast(mContext,
					getString(R.string.backgourn_delete_file_finish), false);
			// Raises the shared YokaConfig.isClearCachData flag after every run, whatever each
			// delete call did.
			YokaConfig.isClearCachData = true;
			total_size.setText("0M");
		}
	}

	/**
	 * 推荐朋友 的分享
	 */
	public void showPopupWindow(boolean isSaveVisible, String imageUrl,
			Bitmap mBitmap) {
		// Inflated only once; the empty BitmapDrawable background lets setOutsideTouchable dismiss
		// the popup when the user taps outside it on older Android releases.
		if (mPop == null) {
			View view = getLayoutInflater().inflate(
					R.layout.layout_chanel_detail_share, null);

			mPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
			mPop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});

		}

		// The three button listeners are set again on every call and replace the earlier ones; the
		// parameters isSaveVisible, imageUrl and mBitmap are not read here.
		View view = mPop.getContentView();
		ImageButton pengyou = (ImageButton) view.findViewById(R.id.pengyou);
		ImageButton weixin = (ImageButton) view.findViewById(R.id.weixin);
		ImageButton sina = (ImageButton) view.findViewById(R.id.sina);

		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Sharing to Weibo needs external storage, so without it the user only sees a
				// toast.
				if(!SDCardUtil.sdCardExists()){
					Toast.makeText(mContext,
							getString(R.string.sdcard_unvailable), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// If the Weibo account is not bound, the account screen opens with JUDGE_SHARE
				// set, and sharing resumes through onActivityResult instead of starting here.
				if(!WeiboStateUtil.getSinaWeiboState(mContext)){//未绑定
					Intent intent = new Intent(mContext, AccountActivity.class);
					intent.putExtra("JUDGE_SHARE", true);
					startActivityForResult(intent, ACCOUNT_RESULT_CODE);
					return;
				}
				
				Intent intent1 = new Intent(mContext,
						WeiboShareActivity.class);
				intent1.putExtra("recommend", true);
				// FLAG_ACTIVITY_NEW_TASK is set here and again in onActivityResult, so both ways
				// into the share screen launch it the same way.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
			}
		});
		pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both WeChat buttons call WeixinUtil.sendToWeiXin and differ only in the integer
				// argument, 0 here and 1 below.
				WeixinUtil.sendToWeiXin(mContext, 0);
			}
		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WeixinUtil.sendToWeiXin(mContext,
						1);
			}
		});

		// Works as a toggle: tapping the recommend row while the popup is open closes it.
		if (mPop.isShowing()) {
			mPop.dismiss();

		} else {

			mPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
					0);
		}

	}

	/**
	 * Does nothing if the popup was never created or is already hidden, so it can run on every
	 * resume.
	 */
	public void dismissPopwindow() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any activity started for a result that returns
		// ACCOUNT_RESULT_CODE opens the Weibo share screen with the recommend extra.
		switch (resultCode) {
		case ACCOUNT_RESULT_CODE:
			Intent intent1 = new Intent(mContext,
					WeiboShareActivity.class);
			intent1.putExtra("recommend", true);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the popup before the window it is attached to goes away, since Android reports a
		// leaked window when a shown popup outlives its activity.
		dismissPopwindow();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through exitCurrentActivity, the same as the top-bar button, and
		// returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
