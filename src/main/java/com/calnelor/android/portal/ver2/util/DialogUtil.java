/*
 * Shows one shared spinner dialog at a time and closes it through dismissDialog or, after 60
 * seconds, through a delayed message on a static Handler.
 */
package com.calnelor.android.portal.ver2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calnelor.android.portal800.R;

public class DialogUtil {
	static ProgressDialog progressDialog = null;
	private static final int CLOSE_DIALOG = 1;

	public static void showProgressDialog(Context context) {
		// A new dialog is built only when none is showing, so repeat calls while one is visible do
		// nothing and keep the earlier timer.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.weibo_dialog_loading));
			progressDialog.show();
			Message msg = new Message();
			msg.what = CLOSE_DIALOG;
			// Closes the dialog after 60 s even if dismissDialog is never called. An earlier
			// dialog's pending close is dropped so it cannot close this one.
			mHandler.removeMessages(CLOSE_DIALOG);
			mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 60 * 1000);
		}
	}

	/**
	 * Returns true only when it dismissed a showing dialog; an exception from dismiss is printed
	 * and yields false.
	 */
	public static boolean dismissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_DIALOG:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
}
