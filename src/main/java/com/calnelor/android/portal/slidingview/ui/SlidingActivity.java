/*
 * Hosts the main screen: a three-pane sliding menu whose right and center panes are filled by
 * fragments, plus startup work such as update checks and config fetching. On creation it restores
 * a saved login from shared preferences into YokaConfig.user and, when a password and a network
 * are present, re-logs in on a background LoginThread that rewrites or blanks the same preference
 * keys. Push and channel intents, arriving at creation or through onNewIntent, are traced and
 * steer the center fragment to a channel. The back key first closes an open side pane, then needs
 * a second press within 1500 ms to exit. Results from other activities are routed to public
 * callback fields, which must be set before the matching request is launched.
 */
package com.calnelor.android.portal.slidingview.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.network.JsonUtil;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.service.UpdateApkService;
import com.calnelor.android.portal.slidingview.lib.SlidingMenu;
import com.calnelor.android.portal.tab.TabCenterFragment;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.CheckUpdateUtil;
import com.calnelor.android.portal.util.FetchGlobalConfig;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.PushCallbackTracer;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 主页
 */
public class SlidingActivity extends BaseActivity {
	/**
	 * Request codes matched in onActivityResult; each code picks which public callback field
	 * receives the result, so whoever starts a request with one of these codes must set the
	 * matching field first.
	 */
	private static final int CAMERA = 1001;
	private static final int LOGIN_BACK = 2003;
	private static final int PHOTO_REQUEST_CUT = 1002;
	private static final int PICTURN = 1000;
	private static final String TAG = "SlidingActivity";
	private static final int WEIBO_SAHRE_RESOULT = 1003;

	/**
	 * Set in onCreate after the views are built; used to register this activity in the app-wide
	 * activity stack and to pop that stack on exit.
	 */
	private YokaApplication app;
	CheckUpdateUtil checkUpdateUtil;
	/**
	 * Double-back exit flag: set true by oneAgainExit and reset by a Timer thread 1500 ms later,
	 * so it is written from two threads.
	 */
	private boolean canExit = false;
	Context mContext;

	public SlidingMenu mSlidingMenu;

	public static boolean menuSliding = false;
	private Tracer tracer;

	private ImageButton weixin;

	private ImageButton pengyou;
	/**
	 * Left pane width in pixels, two thirds of the screen width: for a 1080 px screen, 1080 *
	 * 0.667 = 720.36, truncated to 720. It is static so other classes can read it once onCreate
	 * has run.
	 */
	public static int leftWigth;
	/** 当前频道的ID */
	private int currentChannel = -1;
	/** push消息的id */
	String pushId = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Name, uid and avatar must all be non-empty to rebuild the user; a missing avatar alone
		// leaves YokaConfig.user untouched even when name and uid are stored.
		SharedPreferences loginSp = SlidingActivity.this
				.getSharedPreferences("login_sharedPreferenceName",
						Context.MODE_PRIVATE);
		String userName = loginSp.getString("login_user_name", "");
		YokaLog.e("----username",userName);
		String passWord = loginSp.getString("login_password", "");
		String userUrl = loginSp.getString("avatar", "");
		String uid = loginSp.getString("login_uid", "");
		YokaLog.e("----",userName+"---");
		if (!userName.equals("") && !"".equals(uid) &&!"".equals(userUrl)) {
			LoginUser user = new LoginUser(uid, userName, userUrl);
			YokaConfig.user = user;
			// The background re-login runs only with a stored password and a live connection;
			// otherwise the restored user stays as loaded, without a server check.
			if (!passWord.equals("")) {
				if (NetworkUtil.isConnected(this)) {
					LoginThread loginThread = new LoginThread(userName,
							passWord, SlidingActivity.this);
					loginThread.start();
				}
			}
		}
		// Build.BRAND may be null or empty, so it is normalized to "" before the lower-case
		// contains checks, which would throw on null.
		String brand;
		if (TextUtils.isEmpty(android.os.Build.BRAND)) {
			brand = "";
		} else {
			brand = android.os.Build.BRAND.toLowerCase();
		}

		// Hardware acceleration is forced only on API 11 and later and only for brands matching
		// neither excluded substring; getSDKVersion returns 0 on a parse failure, which skips the
		// flag.
		if (!brand.contains("zte") &&!brand.contains("huawei") && getSDKVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		setContentView(R.layout.layout_fragment_main);

		mContext = this;
		tracer = new Tracer(mContext);

		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// Gesture sliding starts disabled on both sides; panes are opened through showLeft,
		// showRight and showCenter.
		mSlidingMenu.setCanSliding(false, false);
		leftWigth = (int) (deviceInfo.getScreenWidth() * 0.667f);

		View leftview = getLayoutInflater().inflate(
				R.layout.layout_fragment_left_frame, null);
		View rightview = getLayoutInflater().inflate(
				R.layout.layout_fragment_right_frame, null);
		mSlidingMenu.setLeftView(leftview);
		mSlidingMenu.setRightView(rightview);
		View centerView = getLayoutInflater().inflate(R.layout.center_frame,
				null);

		mSlidingMenu.setCenterView(centerView);
		checkUpdateUtil = new CheckUpdateUtil(mContext);
		checkUpdateUtil.automaticCheckUpdate();
		// 获取全局配置文件
		new FetchGlobalConfig(mContext).execute();
		// Both fragments are created fresh on every onCreate and committed allowing state loss, so
		// the commit is not rejected after state saving. centerFragment and rightFragment must be
		// assigned here before the scroll listeners or showRight use them.
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		rightFragment = new RightFragment();
		transaction.replace(R.id.right_frame, rightFragment);
		centerFragment = new TabCenterFragment();
		transaction.replace(R.id.center_frame, centerFragment, null);
		transaction.commitAllowingStateLoss();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing channelID yields -1, the same value currentChannel starts with; a push_id
			// triggers a tracking call right away.
			currentChannel = intent.getIntExtra(
					"channelID", -1);
			pushId = intent.getStringExtra("push_id");
			if (pushId != null) {
				PushCallbackTracer callbackTracer = new PushCallbackTracer(this);
				callbackTracer.tracePush(pushId);
			}
		}
		// 装载Activity到Application中
		app = (YokaApplication) getApplication();
		app.getActivityManager().pushActivity(this);
		// Keeps the center fragment's touch interception in step with the panes: set when a pane
		// finishes opening, cancelled when it closes.
		mSlidingMenu.setOnScrollCloseListener(new SlidingMenu.OnScrollCloseListener() {
			@Override
			public void onScrollClose() {
				centerFragment.canelInetercepte();
			}
		});
		mSlidingMenu.setOnScrollOpenListener(new SlidingMenu.OnScrollOpenListener() {
			@Override
			public void onScrollOpen() {
				centerFragment.setInetercepte();
			}
		});
		YokaConfig.setHeapSize();
	}

	/**
	 * Build.VERSION.SDK holds the API level as a string; a non-numeric value is swallowed and
	 * reported as 0, which fails the Honeycomb check in onCreate.
	 */
	public static int getSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	TabCenterFragment centerFragment;

	RightFragment rightFragment;

	public void showLeft() {
		mSlidingMenu.showLeftView();
	}

	public void showRight() {
		// The right fragment refreshes its login icon before the pane is shown, since LoginThread
		// or a login result may have changed the login state.
		rightFragment.checkLoginIConState();
		mSlidingMenu.showRightView();
	}

	public void showCenter() {
		mSlidingMenu.showCenterView();
	}

	/***************************************************************************
	 * 清理缓存数据*
	 */
	private void deleteExpiredFolder(String file) {
		// Walks a directory tree: plain files are deleted through deleteNode and subdirectories
		// are descended into, but the directories themselves are kept. listFiles returns null for
		// a missing path or a non-directory, which ends the walk silently.
		File dir = new File(file);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					deleteNode(files[i]);
					continue;
				}
				deleteExpiredFolder(files[i].getAbsolutePath());
			}
		}
	}

	/***************************************************************************
	 * 发送清理缓存广播*
	 */
	public void sendDeleteCachBroadCast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.calnelor.android.portal.clear.cachdata");
		context.sendBroadcast(intent);
	}

	/***************************************************************************
	 * 删除某一节点 *
	 */
	private void deleteNode(File nodeFile) {
		// Depth-first delete: children go first, then the directory is deleted only if it is empty
		// afterwards, so a child that fails to delete keeps its parent in place. File.delete
		// failures are not reported.
		if (nodeFile.isDirectory()) {
			if (nodeFile.list().length == 0) {
				nodeFile.delete();
				System.out.println("Directory is deleted: "
						+ nodeFile.getAbsolutePath());

			} else {
				String[] files = nodeFile.list();
				for (String temp : files) {
					File fileDelete = new File(nodeFile, temp);
					deleteNode(fileDelete);
				}
				if (nodeFile.list().length == 0) {
					nodeFile.delete();
				}
			}

		} else {
			nodeFile.delete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YokaLog.e("SlidingActivity", "销毁SlidingActivity");
		((YokaApplication) mContext.getApplicationContext()).getActivityManager().clearAllStack();
		// Download bookkeeping in YokaConfig is reset only when the flag says the download service
		// has stopped, so a running service keeps its queue and counts.
		if (YokaConfig.hasStopService) {
			System.out.println("jjjjjjjjjjjjjjjj");
			YokaConfig.downloadQueue.clear();
			YokaConfig.itemDownloadState.clear();
			YokaConfig.channeldownloadCount = 0;
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts; held-key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 如果侧滑面板已经打开的话 则按返回键时关闭侧滑面板 反之则执行返回
			if (mSlidingMenu != null && mSlidingMenu.isSliding()) {
				mSlidingMenu.showCenterView();
			} else {
				// Second back press inside the window: stops image loading and the update service,
				// pops all activities and kills the process.
				if (canExit)
				{
					ImageLoader.getInstance().stop();//返回键直接退出程序，停止imageloader
					stopService();
					app.getActivityManager().popAllActivity();
					android.os.Process.killProcess(android.os.Process.myPid());
					return super.onKeyDown(keyCode, event);
				}
				else {
					oneAgainExit();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back press when it only closes a pane or arms the exit.
		return true;
	}

	/*
	 * 如果1500毫秒内连续点击两次返回键，则退出
	 */
	private void oneAgainExit() {
		// Sets the flag, then a one-shot Timer clears it after 1500 ms on its own thread; each
		// call creates a new Timer, so quick repeated presses schedule several resets.
		canExit = true;
		Timer timerExit = new Timer();
		timerExit.schedule(new TimerTask() {
			@Override
			public void run() {
				canExit = false;
			}
		}, 1500);
		Toast.makeText(this, R.string.one_again_exit, 1500).show();
	}

	/**
	 * 显示退出对话框
	 */
	public void showAlertDialog() {
		// Confirming stops the update service and pops all activities without killing the process,
		// unlike the double back press; cancelling only dismisses.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setMessage(R.string.exit);
		alertBuilder.setPositiveButton(R.string.dialog_positive_confirm_button,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						stopService();
						app.getActivityManager().popAllActivity();
					}
				});
		alertBuilder.setNegativeButton(R.string.dialog_negative_button,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		Dialog dialog = alertBuilder.create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// Two intent shapes. With push_id, the screen goes to tab 0 and channel 0, returns to the
		// center pane, traces the push and rechecks for updates. Without it, channelID is mapped
		// to a channel position and navigation happens only for a non-negative position, so a
		// missing or unknown ID leaves the view as it is.
		if (intent != null) {
			String push_id = intent.getStringExtra("push_id");
			if (push_id != null) {
				currentChannel = intent.getIntExtra(
						"channelID", -1);
				pushId = intent.getStringExtra("push_id");
				if (pushId != null) {
					// The news tab, from whichever tab the user was on.
					centerFragment.mTabHost.setCurrentTab(0);
					CenterFragment.getInstance().gotoChannel(0, true);
					((SlidingActivity) mContext).showCenter();
					PushCallbackTracer callbackTracer = new PushCallbackTracer(
							this);
					callbackTracer.tracePush(pushId);
					CheckUpdateUtil checkUpdateUtil = new CheckUpdateUtil(
							mContext);
					checkUpdateUtil.automaticCheckUpdate();
				}
			} else {
				currentChannel = intent.getIntExtra(
						"channelID", -1);
				int position = ChannelUtil.getPositionByChannelID(currentChannel);
				if (position >= 0) {
					CenterFragment.getInstance().gotoChannel(position, false);
				}

			}
		}

	}

	/**
	 * 停止更新版本的Service
	 */
	private void stopService() {
		Intent intent = new Intent();
		intent.setClass(this, UpdateApkService.class);
		stopService(intent);
	}

	/**
	 * Re-authenticates with the stored name and password off the UI thread. On a parsed reply it
	 * rewrites the four preference keys. Any exception while reading the reply clears
	 * YokaConfig.user and blanks the keys, which the next onCreate reads as logged out. A null
	 * reply or no network clears only the in-memory user and keeps the stored keys.
	 */
	private class LoginThread extends Thread {
		private String userName;
		private String password;
		private Context context;

		public LoginThread(String userName, String password, Context context) {
			this.userName = userName;
			this.password = password;
			this.context = context;
		}

		@Override
		public void run() {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("login_name", userName);
			paramMap.put("password", password);
			if (NetworkUtil.isConnected(context)) {
				String loginJson = Network.getInstance().requestByPostMethod(
						context, paramMap,
						"182");
				if (loginJson != null) {
					try {
						JSONObject object = new JSONObject(loginJson);
						String jsonstr = object.getString("Contents");
						LoginUser user = JsonUtil.TransformJson2Vo(jsonstr,
								LoginUser.class);
						// Each key gets its own edit and commit, so each is a separate synchronous
						// write; an exception part-way leaves earlier keys updated until the catch
						// block blanks them.
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_user_name", userName).commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_password", password).commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("avatar", user.getAvatar()).commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_uid", user.getUid()).commit();
					} catch (Throwable e) {
						e.printStackTrace();
						// The toast goes to the UI thread, so this thread ends.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "帐号已过期，请重新登录", Toast.LENGTH_SHORT)
										.show();
							}
						});
						YokaConfig.user = null;
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_user_name", "").commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_password", "").commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("avatar", "").commit();
						context.getSharedPreferences(
								"login_sharedPreferenceName",
								Context.MODE_PRIVATE).edit()
								.putString("login_uid", "").commit();
					}
				} else {
					// Toasts must be shown on the UI thread, so they are posted through the outer
					// activity's runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "网络连接超时,请重新登录",
									Toast.LENGTH_SHORT).show();
						}
					});
					YokaConfig.user = null;
				}
			} else {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
				});
				YokaConfig.user = null;
			}
			super.run();
		}

	}

	/**
	 * Set by whoever launches a LOGIN_BACK request; onActivityResult passes it the position extra,
	 * or 0 when no data comes back.
	 */
	public LoginCallBack loginCallBack;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			YokaLog.e("--data---", "------" + data.toString());
		}

		// Dispatch goes by request code alone, whatever the resultCode, so a cancelled pick still
		// reaches its callback, with data possibly null.
		switch (requestCode) {

		case LOGIN_BACK:
			int position = data != null ? data.getIntExtra("position", 0) : 0;
			loginCallBack.loginCallBack(position);
			break;
		case PICTURN:
			callBack.pictureCallBack(data);
			YokaLog.e("-----PICTURN------", "-------PICTURN");
			break;
		case CAMERA:
			callBack.cameraCallBack(data);
			YokaLog.e("-----cameraCallBack------", "-------cameraCallBack");
			break;
		case WEIBO_SAHRE_RESOULT:
			weiboshare.weiboShareCallBack();
			break;
		}
		// The super call lets the support library deliver results for requests started from
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void showInputWindow(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public interface LoginCallBack {
		void loginCallBack(int position);
	}

	public ShareCallBack weiboshare;

	public interface ShareCallBack {
		void weiboShareCallBack();
	}

	public activityResultCallBack callBack;

	public interface activityResultCallBack {
		void pictureCallBack(Intent data);

		void cameraCallBack(Intent data);

	}

	public void resitView() {
		// Picks the night or day background color from YokaConfig.pageColorState; call it after
		// the mode changes to repaint the root layout.
		RelativeLayout sliding_rl = (RelativeLayout) findViewById(R.id.sliding_rl);
		sliding_rl
				.setBackgroundColor(getResources()
						.getColor(
								YokaConfig.pageColorState ? R.color.root_view_background_color_night
										: R.color.root_view_background_color));
	}
}
