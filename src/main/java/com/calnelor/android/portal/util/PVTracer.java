/*
 * Reports a view of an article to the server by posting its category id and article id from a
 * background AsyncTask. tracePV starts a new task for each call. The reply is parsed only for
 * logging, so the caller never learns whether the request succeeded.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.PVRequestParams;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PV点击统计类，将资讯的分类id和id传递至服务器。
 */
public class PVTracer {

	private static final String TAG = "PVTracer";
	private Context context;

	private static final String ACATE = "acate";
	private static final String APOSTID = "apostid";

	public PVTracer(Context context) {
		this.context = context;
	}

	/**
	 * 根据传递的参数请求服务器
	 * 
	 * @param pvrp
	 *            PVRequestParams，封装请求参数
	 */
	public void tracePV(PVRequestParams pvrp) {
		new TracePVTask().execute(pvrp);
	}

	private class TracePVTask extends AsyncTask<PVRequestParams, Void, String> {

		private PVRequestParams pvrp;

		@Override
		protected String doInBackground(PVRequestParams... params) {
			// The request is kept in a field so that onPostExecute can log the article id after
			// the network call.
			pvrp = params[0];
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put(PVTracer.ACATE, pvrp.getCateID());
			parameters.put(PVTracer.APOSTID, pvrp.getArticleID());
			return Network.getInstance().requestByPostMethod(
					context, parameters, Interface.TRACE_PV);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Blank replies and non-zero codes are ignored without any output; a JSON error only
			// produces a debug log.
			if (StringUtils.isNotBlank(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject stateJSONObject = jsonObject
							.getJSONObject("State");
					int code = stateJSONObject.getInt("Code");
					if (code == 0) {
						YokaLog.d(TAG, "点击id为" + pvrp.getArticleID()
								+ "的资讯时成功请求服务器");
					}
				} catch (JSONException e) {
					YokaLog.d(TAG, "解析点击资讯请求服务器回传数据错误------>"
							+ e.getMessage());
				}
			}
		}

	}

}
