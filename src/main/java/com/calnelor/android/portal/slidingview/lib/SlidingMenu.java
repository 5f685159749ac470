/*
 * Adds the menus as the lower children of a FrameLayout and slides the center view by translationX
 * to reveal one of them. onInterceptTouchEvent watches each gesture until it sees a mostly
 * horizontal drag past the touch slop. From then on, onTouchEvent follows the finger, and release
 * snaps open or closed in a 250 ms animation. mOpen changes when a snap starts; the listeners fire
 * only when it ends. setCenterView must be called before any show call or drag.
 */
package com.calnelor.android.portal.slidingview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：左右菜单在下层，中间页在上层，中间页左右移动露出菜单
 */
public class SlidingMenu extends FrameLayout {

	/** 侧滑面板打开完成 */
	public interface OnScrollOpenListener {
		void onScrollOpen();
	}

	/** 侧滑面板关闭完成 */
	public interface OnScrollCloseListener {
		void onScrollClose();
	}

	private static final int DURATION = 250;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	/** 菜单宽度，与SlidingActivity.leftWigth相同：屏幕宽度的0.667 */
	private final int mMenuWidth;
	private final int mTouchSlop;

	/**
	 * Drag permissions from setCanSliding. realLeft and realRight hold the copy that saveRealData
	 * takes and recoverRealData reapplies.
	 */
	private boolean canSlidingLeft;
	private boolean canSlidingRight;
	private boolean realLeft;
	private boolean realRight;
	/** 有侧滑面板打开（或正在打开） */
	private boolean mOpen;

	private float mDownX;
	private float mDownY;
	/**
	 * Center translation when the gesture or drag began. clamp uses its sign so an open side can
	 * always be dragged back.
	 */
	private float mStartX;
	private boolean mDragging;

	private OnScrollOpenListener mOpenListener;
	private OnScrollCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: a 1080 px wide screen gives (int) 720.36 = 720 px per menu.
		mMenuWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.667f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		mLeftView = view;
		view.setVisibility(INVISIBLE);
		// Index 0 places the menu under the views already added, so the center covers it. It stays
		// invisible until showMenuFor reveals it.
		addView(view, 0, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setRightView(View view) {
		mRightView = view;
		view.setVisibility(INVISIBLE);
		addView(view, 0, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 手指拖动是否可以拉出左/右菜单（代码调用的showXxxView不受影响） */
	public void setCanSliding(boolean left, boolean right) {
		canSlidingLeft = left;
		canSlidingRight = right;
	}

	public void saveRealData() {
		realLeft = canSlidingLeft;
		realRight = canSlidingRight;
	}

	public void recoverRealData() {
		setCanSliding(realLeft, realRight);
	}

	public void setOnScrollOpenListener(OnScrollOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnScrollCloseListener(OnScrollCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isSliding() {
		return mOpen;
	}

	public void showLeftView() {
		scrollCenterTo(mMenuWidth);
	}

	public void showRightView() {
		scrollCenterTo(-mMenuWidth);
	}

	public void showCenterView() {
		scrollCenterTo(0);
	}

	/** 把中间页移到x处（正数露出左菜单，负数露出右菜单），移动完成后通知打开/关闭 */
	private void scrollCenterTo(final int x) {
		// wasOpen is read before mOpen changes. Closing an already closed menu therefore fires no
		// onScrollClose, but a snap to a side always fires onScrollOpen.
		final boolean wasOpen = mOpen;
		mOpen = x != 0;
		showMenuFor(x);
		mCenterView.animate().translationX(x).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (x != 0 && mOpenListener != null) {
					mOpenListener.onScrollOpen();
				} else if (x == 0 && wasOpen && mCloseListener != null) {
					mCloseListener.onScrollClose();
				}
			}
		});
	}

	/** 只显示中间页移开后露出的那一侧菜单 */
	private void showMenuFor(float x) {
		if (x > 0 && mLeftView != null) {
			mLeftView.setVisibility(VISIBLE);
			if (mRightView != null)
				mRightView.setVisibility(INVISIBLE);
		} else if (x < 0 && mRightView != null) {
			mRightView.setVisibility(VISIBLE);
			if (mLeftView != null)
				mLeftView.setVisibility(INVISIBLE);
		}
	}

	/** 拖动时中间页能到的位置：打开着的一侧总能拖回，未打开的一侧要setCanSliding允许 */
	private float clamp(float x) {
		// Example with width 720 and left allowed: while closed, the range is 0..720. With the
		// right panel open and both sides disallowed, the range is -720..0, so it can still be
		// pushed shut.
		float min = (canSlidingRight && mRightView != null) || mStartX < 0 ? -mMenuWidth : 0;
		float max = (canSlidingLeft && mLeftView != null) || mStartX > 0 ? mMenuWidth : 0;
		return Math.max(min, Math.min(max, x));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartX = mCenterView == null ? 0 : mCenterView.getTranslationX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag starts only when horizontal movement beats both the slop and the vertical
			// movement, and clamp would actually move the center. A swipe toward a blocked side
			// stays with the children.
			if (!mDragging && mCenterView != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && clamp(mStartX + dx) != mStartX) {
				mDragging = true;
				// Rebasing to this point and the current translation, after cancelling any running
				// snap, makes the drag continue without jumping by the slop.
				mDownX = ev.getX();
				mCenterView.animate().cancel();
				mStartX = mCenterView.getTranslationX();
			}
			break;
		}
		// Returning true takes the rest of the gesture from the children, which receive
		// ACTION_CANCEL.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child consumed the down. Events go through the detection logic so a drag
		// can still begin, and returning true keeps them coming here.
		if (!mDragging) {
			onInterceptTouchEvent(ev);
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float x = clamp(mStartX + ev.getX() - mDownX);
			showMenuFor(x);
			mCenterView.setTranslationX(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			float at = mCenterView.getTranslationX();
			// Snaps to the nearer state. With width 720, a release at 400 opens the left menu (400
			// > 360), and a release at 300 closes.
			if (at > mMenuWidth / 2) {
				showLeftView();
			} else if (at < -mMenuWidth / 2) {
				showRightView();
			} else {
				showCenterView();
			}
			break;
		}
		return true;
	}
}
