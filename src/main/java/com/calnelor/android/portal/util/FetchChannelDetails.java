/*
 * Fetches one article's detail on a background thread by posting its ID, parses a success reply
 * into Data, caches the raw reply on file, and reports the outcome to an optional listener on the
 * UI thread. A blank reply, a non-zero code, a JSON error or nothing parsed all reach that
 * listener as a single fail call.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步请求频道内容详情
 */
public class FetchChannelDetails extends AsyncTask<String, Void, Data> {
	/** 日志标签 */
	@SuppressWarnings("unused")
	private static final String TAG = "FetchChannelDetails";
	private Context context;
	private Data data;
	private HashMap<String, String> params;
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	public FetchChannelDetails(Context context) {
		this.context = context;
		this.mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(
				context);
	}

	/**
	 * Read only in onPostExecute, so it can be set any time before the reply is handled.
	 */
	private OnFetchArticleDataListener onFetchArticleDataListener;


	@Override
	protected Data doInBackground(String... articleIds) {
		String aid = articleIds[0];
		// 缓存文件的key
		StringBuilder mStringBuilder = new StringBuilder(String.valueOf(aid));
		// The cache key is the article ID followed by channelDetails_152_1_, so ID 8021 gives
		// 8021channelDetails_152_1_.
		mStringBuilder.append("channelDetails_");
		mStringBuilder
		.append("152");
		mStringBuilder.append("_");
		mStringBuilder
			.append(1);
		mStringBuilder.append("_");
		String key = mStringBuilder.toString();
		params = new HashMap<String, String>();
		params.put("aid", aid);

		String responseStr = Network.getInstance().requestByPostMethod(context,
				params, Interface.FETCH_ARTICLE_DETAIL);

		if (StringUtils.isNotBlank(responseStr)) {
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(responseStr);
				// A missing State object throws JSONException, caught below; a missing Code reads
				// as -1 and is treated as failure.
				int code = responseJson.getJSONObject("State").optInt("Code",
						-1);

				if (code == 0) {
					data = JsonParserUtil.parseData(responseJson);
					// 请求成功并且有数据，则保存
					if (data != null) {
						// 更新数据
						this.mLocalCachDataManagerByFile.saveJsonStr(key,
								responseStr);
					}
				}
			} catch (JSONException e) {
				YokaLog.e(e);
			}
		}
		return data;
	}



	@Override
	protected void onPostExecute(Data data) {
		super.onPostExecute(data);
		// With no listener set the result is dropped; the complete callback always gets null
		// request params.
		if (onFetchArticleDataListener != null) {
			if (data != null) {

				onFetchArticleDataListener
						.onFetchArticleDataComplete(data, null);

			} else {
				onFetchArticleDataListener.onFetchArticleDataFail();
			}
		}
	}

	public void setOnFetchArticleDataListener(
			OnFetchArticleDataListener onFetchArticleDataListener) {
		this.onFetchArticleDataListener = onFetchArticleDataListener;
	}

	public interface OnFetchArticleDataListener {
		void onFetchArticleDataComplete(Data data,
				ArticleRequestParams articleRequestParams);

		void onFetchArticleDataFail();
	}

}
