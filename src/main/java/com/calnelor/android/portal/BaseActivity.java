/*
 * Shared base for the app's activities. onCreate fills the common fields and registers the page
 * with ActivityManager, onStart and onStop report 1 and -1 to YokaApplication, and onDestroy
 * unregisters the page. Subclasses call initTopbar after setContentView to style and wire the top
 * bar for day or night mode. They leave through exitCurrentActivity or exitAllActivities.
 */
package com.calnelor.android.portal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * Base of every activity. Each page is pushed onto the ActivityManager stack while it exists and
 * counted by YokaApplication while it is started, so pages left in the background for 30 minutes
 * are closed. The gesture methods do nothing by default.
 */
public class BaseActivity extends FragmentActivity implements GestureDetector.OnGestureListener {

	/**
	 * context, mContext and mActivity all point at this activity; they are null until onCreate
	 * sets them.
	 */
	protected Context context;

	protected Context mContext;

	protected Activity mActivity;

	/**
	 * Bound to the main thread's looper because onCreate runs there, so work posted through it may
	 * touch views.
	 */
	protected Handler mHandler;

	protected DeviceInfo deviceInfo;

	protected View top_bar;

	protected ImageView leftview;

	protected ImageView centerview;

	protected View rightview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mContext = this;
		mActivity = this;
		mHandler = new Handler();
		deviceInfo = DeviceInfoUtil.getDeviceInfo(this);
		ActivityManager.getActivityManagerInstance().pushActivity(this);
	}

	/**
	 * Subclasses that override onStart or onStop must call super, or the 1 and -1 reports stop
	 * pairing up.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 1 表示进入页面
		((YokaApplication) getApplication()).setBackgroundFlagCounter(1);
	}

	@Override
	protected void onStop() {
		super.onStop();
		((YokaApplication) getApplication()).setBackgroundFlagCounter(-1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getActivityManagerInstance().removeActivity(this);
	}

	/**
	 * 初始化标题栏，在setContentView之后调用。左侧按钮默认退出当前页面
	 */
	public void initTopbar() {
		// Day or night is read once here, so a later switch shows only after initTopbar runs
		// again. The layout must contain topbar, tittl_dividerline, left_view, center_view and
		// right_view; otherwise findViewById returns null and the first call on it throws.
		boolean pageColorState = YokaConfig.pageColorState;
		top_bar = findViewById(R.id.topbar);
		top_bar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night
				: R.color.top_footbar_bar);
		findViewById(R.id.tittl_dividerline).setBackgroundResource(
				pageColorState ? R.color.topbar_bottom_night : R.color.topbar_bottom);
		leftview = (ImageView) findViewById(R.id.left_view);
		leftview.setImageResource(pageColorState ? R.drawable.account_back_night
				: R.drawable.account_back);
		leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCurrentActivity(mActivity);
			}
		});
		// centerview and rightview are only looked up here; subclasses set their content.
		centerview = (ImageView) findViewById(R.id.center_view);
		rightview = findViewById(R.id.right_view);
	}

	/**
	 * 退出当前activity
	 */
	public void exitCurrentActivity(Activity activity) {
		// Removing first leaves nothing for the removeActivity in onDestroy to do; an activity
		// that is already finishing is not finished again.
		ActivityManager.getActivityManagerInstance().removeActivity(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 退出所有activity
	 */
	public void exitAllActivities() {
		// Finishes every registered page, this one included.
		ActivityManager.getActivityManagerInstance().popAllActivity();
	}

	/**
	 * All gesture callbacks report unhandled (false) or do nothing until a subclass overrides
	 * them.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
