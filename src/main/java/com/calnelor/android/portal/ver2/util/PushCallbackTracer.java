/*
 * Reports a push callback event to the server in the background. tracePush starts an AsyncTask
 * that posts the push id under asubscribeid and the type "1" under atype to
 * Interface.PUSH_CALLBACK through the shared Network instance. Each call starts a new task, and
 * the network result is ignored.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

public class PushCallbackTracer {
	
	private static final String TYPE="atype";
	private static final String PUSH_ID="asubscribeid";

	private Context context;
	
	public PushCallbackTracer(Context context){
		this.context = context;
	}
	
	/**
	 * 跟踪pushID
	 * @param push_id
	 */
	public void tracePush(String push_id){
		// Arguments travel by position: params[0] is the push id and params[1] the type value.
		new TracePushTask().execute(push_id,"1");
	}
	
	private class TracePushTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			// Concatenating with "" turns a null id into the text "null" instead of putting null
			// into the map.
			parameters.put(PUSH_ID,  ""+params[0]);
			parameters.put(TYPE, params[1]);
			
			Network.getInstance().requestByPostMethod(
					PushCallbackTracer.this.context, parameters, Interface.PUSH_CALLBACK);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
