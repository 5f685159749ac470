/*
 * Base fragment that keeps its host activity in fields, typed both as Context and as Activity, for
 * subclasses.
 */
package com.calnelor.android.portal;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: mContext and mActivity are the host activity, set on attach.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields stay null until onAttach runs and are not cleared on detach.
		mActivity = activity;
		mContext = activity;
	}
}
