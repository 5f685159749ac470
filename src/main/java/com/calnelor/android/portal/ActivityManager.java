/*
 * Process-wide registry of open activities, kept in a lazily created singleton. Pages join its
 * Stack on creation and leave on destruction or explicit exit, so popAllActivity can finish all of
 * them in one pass.
 */
package com.calnelor.android.portal;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's stack of open activities. BaseActivity pushes each page in onCreate and removes it in
 * onDestroy, so popAllActivity can close every open page at once.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	/**
	 * Synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized ActivityManager getActivityManagerInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * An activity already in the stack is not added a second time.
	 */
	public void pushActivity(Activity activity) {
		// Stack.contains compares with equals, which for activities is identity, so one instance
		// is held only once.
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/**
	 * 从栈中移除，不关闭
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭栈中所有Activity
	 */
	public void popAllActivity() {
		// Popping empties the stack before each finish takes effect, so the removeActivity that
		// each page later calls in onDestroy finds nothing.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 清空栈，不关闭其中的Activity
	 */
	public void clearAllStack() {
		// Pages still open stay open but are no longer reached by popAllActivity.
		activityStack.clear();
	}

	public int getStackSize() {
		return activityStack.size();
	}
}
