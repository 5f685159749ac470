/*
 * On a background thread, posts one entrance-ad trace to the server carrying the ad ID, its URL
 * and the point ID, and discards the response.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.EntranceAdTracerParam;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

public class EntranceAdYokaTracer extends AsyncTask<EntranceAdTracerParam, Void, Void> {
	/** 上下文 */
	private Context context;

	private HashMap<String, String> parameters;

	public EntranceAdYokaTracer(Context context) {
		this.context = context;
		parameters = new HashMap<String, String>();
	}

	@Override
	protected Void doInBackground(EntranceAdTracerParam... params) {
		EntranceAdTracerParam param = params[0];
		// Only the first argument is read; the numeric IDs are turned into text before going into
		// the form map.
		parameters.put("advid", param.getAdvID() + "");
		parameters.put("url", param.getUrl());
		parameters.put("pointId", param.getPointID() + "");
		Network.getInstance()
				.requestByPostMethod(context, parameters, Interface.TRACE_ENTRANCE_AD);

		return null;
	}
}
