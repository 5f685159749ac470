/*
 * Adapts AsyncTask to a callback interface, so an activity supplies all four stages itself. The
 * callback is held for the task's whole life. Results pass through as Object, so each caller casts
 * them back to the type its onTaskRunning returned.
 */
package com.calnelor.android.portal.network;

import android.os.AsyncTask;

/**
 * Runs a request through its callback: onTaskStart before, onTaskRunning in the background, and
 * onTaskFinished with what onTaskRunning returned (onCancelled instead when cancelled).
 */
public class HttpRequestTask extends AsyncTask<String, Void, Object> {

	public interface HttpTaskCallBack {
		void onTaskStart();

		Object onTaskRunning(String... params);

		void onTaskFinished(Object result);

		void onCancelled();
	}

	private HttpTaskCallBack callBack;

	public HttpRequestTask(HttpTaskCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.onTaskStart();
	}

	@Override
	protected Object doInBackground(String... params) {
		return callBack.onTaskRunning(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		callBack.onTaskFinished(result);
	}

	@Override
	protected void onCancelled() {
		callBack.onCancelled();
	}
}
