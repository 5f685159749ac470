/*
 * Fetches the news, topics and base items related to one article on a background thread, caches
 * the raw reply on file when any of them is present, and reports the result to an optional
 * listener on the UI thread. Blank replies, non-zero codes, JSON errors and replies with all three
 * parts empty are all reported as a failure.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步请求频道相关新闻，话题
 */
public class FetchChannelRelative extends
		AsyncTask<String, Void, ArticleRelativeAssembly> {
	/** 日志标签 */
	@SuppressWarnings("unused")
	private static final String TAG = "FetchChannelRelative";
	private Context context;
	private ArticleRelativeAssembly data;
	private HashMap<String, String> params;
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	public FetchChannelRelative(Context context) {
		this.context = context;
		this.mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(
				context);
	}

	private OnFetchArticleRelativeListener onFetchArticleRelativeListener;


	@Override
	protected ArticleRelativeAssembly doInBackground(String... articleIds) {
		String aid = articleIds[0];
		// 缓存文件的key
		StringBuilder mStringBuilder = new StringBuilder(String.valueOf(aid));
		// The cache key is the article ID followed by channel_154_, so ID 8021 gives
		// 8021channel_154_.
		mStringBuilder.append("channel_");
		mStringBuilder.append("154");
		mStringBuilder.append("_");
		String key = mStringBuilder.toString();
		
		params = new HashMap<String, String>();
		params.put("aid", aid);

		String responseStr = Network.getInstance().requestByPostMethod(context,
				params, Interface.FETCH_ARTICLE_RELATIVE);
		YokaLog.i("FetchChannelRelative--------------------------changwen", responseStr);

		if (StringUtils.isNotBlank(responseStr)) {
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(responseStr);
				// A missing Code counts as -1 and a missing State throws, so either ends as a null
				// result.
				int code = responseJson.getJSONObject("State").optInt("Code",
						-1);

				if (code == 0) {
					data = JsonParserUtil.parseArticleRelative(responseJson);
					// 请求成功并且三种数据有一种有数据，则保存
					if (data != null) {
						// When parsing succeeds but all three parts are null, null is returned
						// before caching, so the listener hears a failure and the cache keeps its
						// earlier content.
						if (data.articleRelativeNews == null
								&& data.baseArticleRelative == null
								&& data.articleRelativeSpecialTopic == null) {
							return null;
						}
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
	protected void onPostExecute(ArticleRelativeAssembly data) {
		super.onPostExecute(data);
		if (onFetchArticleRelativeListener != null) {
			if (data != null) {
				// Success passes null request params; a null result from any failure path goes to
				// onFetchFail.
				onFetchArticleRelativeListener.onFetchComplete(data,
						null);
			} else {
				onFetchArticleRelativeListener.onFetchFail();
			}
		}
	}

	public void setOnFetchArticleRelativeListener(
			OnFetchArticleRelativeListener onFetchArticleRelativeListener) {
		this.onFetchArticleRelativeListener = onFetchArticleRelativeListener;
	}

	public interface OnFetchArticleRelativeListener {
		void onFetchComplete(
				ArticleRelativeAssembly data,
				ArticleRequestParams articleRequestParams);

		void onFetchFail();
	}

}
