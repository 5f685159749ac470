/*
 * Loads the focus data for one category in the background. It posts the category id, parses a Code
 * 0 reply into Contents and caches the raw reply. It then reports success or failure on the main
 * thread to an optional listener.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Contents;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFocusData extends
		AsyncTask<ArticleRequestParams, Void, Contents> {

	private OnLoadFocusDataListener onLoadFocusDataListener;

	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	private Context context;
	private HashMap<String, String> params;
	private ArticleRequestParams arp;
	/**
	 * Stays -1 unless the reply's State carries a Code. onPostExecute decides success by this
	 * value alone, not by the returned Contents.
	 */
	public int code = -1;
	private Contents contents = new Contents();

	private static final String TAG = "FetchFocusData";

	public FetchFocusData(Context context) {
		super();
		this.context = context;
		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(context);
	}

	@Override
	protected Contents doInBackground(ArticleRequestParams... articleRequestParams) {

		arp = articleRequestParams[0];

		params = new HashMap<String, String>();
		// Only the first parameter object is used; its category id is posted as the "cateid"
		// string.
		params.put("cateid", arp.getCateID() + "");

		String result = Network.getInstance().requestByPostMethod(context,
				params, Interface.FETCH_FOCUS_DATA);

		if (StringUtils.isNotBlank(result)) {
			try {
				JSONObject contentsJson = new JSONObject(result);
				JSONObject stateJson = contentsJson.getJSONObject("State");
				// optInt gives -1 when Code is absent. A missing State throws instead and leaves
				// code at -1, which also reports failure.
				code = stateJson.optInt("Code", -1);
				if (code == 0) {
					contents = JsonParserUtil.parseJsonData(contentsJson);
					// The raw reply is cached under the category id followed by "focusData_153_",
					// e.g. category 7 gives "7focusData_153_".
					mLocalCachDataManagerByFile.saveJsonStr(params.get("cateid")
							+ "focusData_153_", result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return contents;
	}

	@Override
	protected void onPostExecute(Contents result) {
		super.onPostExecute(result);

		if (onLoadFocusDataListener != null) {
			if (code == 0) {
				onLoadFocusDataListener.onLoadFocusDataComplete(result, arp);
			} else {
				onLoadFocusDataListener.onLoadFocusDataFail();
			}
		}
	}

	public void setOnLoadFocusDataListener(
			OnLoadFocusDataListener onLoadFocusDataListener) {
		this.onLoadFocusDataListener = onLoadFocusDataListener;
	}

	public interface OnLoadFocusDataListener {
		void onLoadFocusDataComplete(Contents contents,
				ArticleRequestParams articleRequestParams);

		void onLoadFocusDataFail();
	}
}
