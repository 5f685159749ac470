/*
 * Background task that records a like for an article or post id and reports the outcome.
 * doInBackground checks connectivity first. It then calls LoveUtil.uploadLove, or for posts sends
 * a separate request before LoveUtil.uploadPostLove. Failures become a toast through
 * publishProgress and a null result. onPostExecute then passes the count to the
 * HttpResultCallback, which must be set through setHttpResultCallback before the task finishes for
 * the outcome to reach anyone.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;

public class LoveArticle extends AsyncTask<String, String, Integer> {
	
	public boolean isShowToast = false;
	Context context;
	private boolean isAddPostLike;
	private Tracer tracer;
	public LoveArticle(Context context, boolean isShowToast) {
		this.context = context;
		this.isShowToast = isShowToast;
		tracer = new Tracer(context);
	}

	public LoveArticle(Context context, boolean isShowToast, boolean isAddPostLike) {
		this.context = context;
		this.isShowToast = isShowToast;
		this.isAddPostLike = isAddPostLike;
		tracer = new Tracer(context);
	}

	@Override
	protected Integer doInBackground(String... params) {
			// When offline, the task traces the failure action id, shows the no-network toast and
			// returns null, which later routes to onFailed.
			if (!NetworkUtil.isConnected(context)) {
				tracer.trace("1003039");
				publishProgress(context.getString(R.string.network_is_ungelivable));
				return null;
			} else {
				int loveNumber = 0;
				if (isAddPostLike) {
					HashMap<String, String> ps = new HashMap<String, String>();
					// Posts made without a logged-in user are sent with userid "0". The reply to
					// this request is not read; only the uploadPostLove result decides the
					// outcome.
					ps.put("userid", YokaConfig.user == null ? "0"
							: YokaConfig.user.getUid() + "");
					ps.put("p", params[0]);
					ps.put("act", "8");
					Network.getInstance().requestByPostMethod(context, ps, "165");
					loveNumber = LoveUtil.uploadPostLove(context, params[0]);
				} else {
					loveNumber = LoveUtil.uploadLove(context, params[0]);
				}
				if (loveNumber==-1) {// 为-1，则代表失败，默认为>0的都是成功。
					publishProgress(context.getString(R.string.love_fail));
					tracer.trace("1003039");
					return null;
				}
				// A count of 0 is returned without a trace, and onPostExecute treats it as a
				// failure because success needs a result above 0.
				if(loveNumber>0){
					tracer.trace("1003038");
				}
				return loveNumber;
			}
		
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		String toastContent = values[0];
		if (!TextUtils.isEmpty(toastContent) && context != null) {
			ToastUtil.showToast(context, toastContent,false);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Example: a result of 5 calls onSuccess(5); null or 0 calls onFailed; a cancelled task
		// invokes neither callback.
		if (context != null && result != null && !isCancelled() && result > 0) {
			if (httpResultCallback != null && !isCancelled()) {
				httpResultCallback.onSuccess(result);
			}
		} else {
			if (httpResultCallback != null && !isCancelled()) {
				httpResultCallback.onFailed();
			}
		}
	}

	private HttpResultCallback httpResultCallback;

	public void setHttpResultCallback(HttpResultCallback httpResultCallback) {
		this.httpResultCallback = httpResultCallback;
	}

	public interface HttpResultCallback {
		public void onSuccess(Object object);

		public void onFailed();
	}

}
