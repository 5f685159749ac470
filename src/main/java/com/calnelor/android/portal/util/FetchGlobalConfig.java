/*
 * Downloads the global configuration, saves the raw reply to a file in the app's files directory,
 * and applies the page size from it. The static helpers read that file back, so they also work
 * from the last saved copy without a request.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnelor.android.portal.ChannelFragment;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.ver2.util.StreamUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FetchGlobalConfig extends AsyncTask<Void, Void, Void> {

	private Context context;
	
	/**
	 * Key of the config entry whose Params hold the page size.
	 */
	public static final String PAGESIZE = "LisC"; 
	
	public FetchGlobalConfig(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		String result = Network.getInstance().requestByPostMethod(context,null, Interface.FETCH_GLOBAL_CONFIG);
		if (StringUtils.isNotBlank(result)) {
			try {
				JSONObject contentsJson = new JSONObject(result);
				JSONObject stateJson = contentsJson.optJSONObject("State");
				// A missing State makes stateJson null and the next call throws; that, like any
				// other error here, is only logged.
				int code = stateJson.optInt("Code", -1);
				if (code == 0) {
					//保存返回的结果到本地
					StreamUtil.saveStringToFile(result,
							new File(context.getFilesDir(), "global_configKey_158_")
									.getAbsolutePath());
					
					initGlobalConfig(context);
				}
			} catch (Exception e) {
				YokaLog.e(e);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	/**
	 * 从本地保存的配置中读取每页条数
	 * @param mContext
	 */
	public static void initGlobalConfig(Context mContext) {
		String pagesize = getStringByKey(mContext, PAGESIZE);
		// An empty value, which also covers a missing file or key, falls back to 20. A non-numeric
		// value throws NumberFormatException to the caller.
		ChannelFragment.PAGESIZE = !TextUtils.isEmpty(pagesize) ? Integer.valueOf(pagesize) : 20;
	}
	
	public static String getStringByKey(Context mContext,String key){
		try {
			String map = StreamUtil.loadStringFromFile(new File(mContext.getFilesDir(), "global_configKey_158_").getAbsolutePath());
			JSONObject json = new JSONObject(map);
			JSONArray jsonArray =  json.optJSONArray("Contents");
			// Returns the Params of the first entry whose Key equals key, or "" if Params is
			// absent. No match, or any error such as no file, bad JSON or no Contents array, also
			// gives "".
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject josonObject = jsonArray.getJSONObject(i);
				if(key.equals(josonObject.getString("Key"))){
					return josonObject.optString("Params");
				}
			}
		} catch (Exception e) {
			YokaLog.e(e);
		}
		return "";
		
	}
}
