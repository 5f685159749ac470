/*
 * A FrameLayout whose touch interception is switched on and off from outside. While the flag is
 * set, every event, the first down included, is claimed before any child sees it. The layout's own
 * listeners then handle the whole gesture.
 */
package com.calnelor.android.portal.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 中间页的根布局：侧滑面板打开时拦截所有触摸，交给自己的点击监听（收回面板）
 */
public class CenterFrameLayout extends FrameLayout {

	private boolean intercepte;

	public CenterFrameLayout(Context context) {
		super(context);
	}

	public CenterFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 侧滑面板已打开：子控件不再收到触摸 */
	public void setInetercepte() {
		intercepte = true;
	}

	/** 侧滑面板已关闭：恢复为普通的FrameLayout */
	public void canelInetercepte() {
		intercepte = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercepte || super.onInterceptTouchEvent(ev);
	}
}
