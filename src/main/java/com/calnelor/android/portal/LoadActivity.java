/*
 * Splash screen that routes to either the main sliding screen or an entrance-ad screen. On the
 * first launch it sets the "call126" flag in the "YokaSP" preferences and schedules a jump to
 * SlidingActivity after 1.5 s. Later launches run FetchEntranceAd instead. Its callbacks either
 * schedule the same jump or, when the ad is inside its time window and its image already exists
 * locally, open EntranceAdActivity once the splash has shown for at least one second. Both
 * destinations receive the launching intent's extras, and the splash then finishes itself;
 * isFinished makes onSuccess ignore an ad that arrives after the jump to the sliding screen has
 * run.
 */
package com.calnelor.android.portal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calnelor.android.portal.bean.EntranceAd;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.FetchEntranceAd;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LoadActivity extends BaseActivity implements Handler.Callback,
		FetchEntranceAd.OnFetchAdListener{
	private static final String TAG = "LoadActivity";
	/**
	 * Message codes for the handler: -1 opens the sliding screen and 1 opens the ad screen.
	 */
	private static final int TO_YOKA_ACTIVITY = -1;
	private static final int TO_ENTRANCE_AD_ACTIVITY = 1;
	/**
	 * Set only when the sliding-screen jump runs, so a late ad result is dropped instead of
	 * starting a second screen.
	 */
	private boolean isFinished;
	private Handler handler;
	/**
	 * Parses the ad's begin and end times, which must match this pattern exactly or parsing fails.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private EntranceAd entranceAd;//开机广告数据
	/**
	 * Recorded at the end of onCreate and used to work out how much of the one-second minimum ad
	 * wait is left.
	 */
	private long initime;//记录开始时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_load_activity);
		((ViewGroup)(findViewById(android.R.id.content))).getChildAt(0)
				.setBackgroundResource(R.drawable.load_bg);
		// Created before instantiate(), because instantiate may post messages on it straight away.
		handler = new Handler(this);
		instantiate();
		initime = System.currentTimeMillis();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case TO_YOKA_ACTIVITY:
			isFinished = true;
			Intent intent = new Intent(context, SlidingActivity.class);
			if (getIntent() != null) {
				intent.putExtras(getIntent());
			}
			startActivity(intent);
			YokaLog.e("----------", "kaiqi----sliding");
			finish();
			break;
		case TO_ENTRANCE_AD_ACTIVITY:
			//展示时间至少为1秒
			long minShowTime = 1000;
			//如果加载图片用时超过1秒，则不需要休眠
			long hasShowTime = System.currentTimeMillis() - initime;
			// If the ad is ready 400 ms after start, residueTime is 600 and the ad opens 600 ms
			// later; after 1300 ms it is -300, which is clamped to 0 below.
			long residueTime = minShowTime - hasShowTime;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context,
							EntranceAdActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entranceAd", entranceAd);
					intent.putExtras(bundle);
					if (getIntent() != null) {
						intent.putExtras(getIntent());
					}
					startActivity(intent);
					finish();
				}
			}, residueTime < 0 ? 0 : residueTime);
			break;
		}
		// Returning false also lets the Handler's own handleMessage run; for a plain Handler that
		// method does nothing.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's default key handling is skipped
		// while the splash is up.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 初始化  调用开机广告逻辑判断的接口
	 */
	private void instantiate() {
		// A missing "call126" flag marks the first launch, which skips the ad fetch entirely.
		SharedPreferences sp = getSharedPreferences("YokaSP", MODE_PRIVATE);
		boolean alreadyCall = sp.getBoolean("call126", false);
		if(!alreadyCall) {
			YokaLog.d(TAG, "未调用过开机广告");
			handler.sendEmptyMessageDelayed(TO_YOKA_ACTIVITY, 1500);
			// commit() writes synchronously, so the flag is stored before the delayed jump fires.
			sp.edit().putBoolean("call126", true).commit();
		} else {
			YokaLog.d(TAG, "调用开机广告接口");
			FetchEntranceAd fetchEntranceAd = new FetchEntranceAd(context);
			fetchEntranceAd.setOnFetchAdListener(this);
			// The result comes back through onSuccess or onFail below.
			fetchEntranceAd.execute();
		}
	}

	@Override
	public void onSuccess(EntranceAd entranceAd) {
		YokaLog.d(TAG, "!isFinished------>" + !isFinished);
		if(!isFinished) {
			YokaLog.d(TAG, "entranceAd------>" + entranceAd);
			if(entranceAd == null) {
				handler.sendEmptyMessageDelayed(TO_YOKA_ACTIVITY, 1500);
				return;
			}
			String btime = entranceAd.getBtime();
			String etime = entranceAd.getEtime();
			// If either time fails to parse, both can stay 0; nowTime is then greater than endTime
			// and the ad is rejected.
			long beginTime = 0;
			long endTime = 0;
			try {
				beginTime = sdf.parse(btime).getTime();
				endTime = sdf.parse(etime).getTime();
			} catch (ParseException e) {
				YokaLog.d(TAG, "解析广告时间出错");
			}
			long nowTime = System.currentTimeMillis();
			String phourl = entranceAd.getPhourl();
			// The local image name is the last path segment of phourl: a URL ending in "/b.jpg"
			// maps to Directory.ENTRANCE_AD + "b.jpg".
			String localFilePath = Directory.ENTRANCE_AD + 
					phourl.substring(phourl.lastIndexOf("/") + 1, 
							phourl.length());
			File file = new File(localFilePath);
			// The ad is shown only when beginTime <= now <= endTime and its image file is already
			// on disk; otherwise the normal delayed jump is used.
			if(nowTime < beginTime || nowTime > endTime || !file.exists()) {
				handler.sendEmptyMessageDelayed(TO_YOKA_ACTIVITY, 1500);
				YokaLog.d(TAG, "广告不符合展现条件");
			} else {
				this.entranceAd = entranceAd;
				// Drops any pending jump to the sliding screen so it cannot fire while the ad path
				// is running.
				handler.removeMessages(TO_YOKA_ACTIVITY);
				handler.sendEmptyMessage(TO_ENTRANCE_AD_ACTIVITY);
				YokaLog.d(TAG, "广告符合展现条件");
			}
		}
	}

	@Override
	public void onFail() {
		// A failed fetch falls back to the same 1.5 s jump used when no ad applies.
		handler.sendEmptyMessageDelayed(TO_YOKA_ACTIVITY, 1500);
	}

}
