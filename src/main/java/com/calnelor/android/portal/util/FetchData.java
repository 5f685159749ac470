/*
 * Loads one page of a channel's article list: doInBackground posts the paging fields and a
 * category code built from the request params, and onPostExecute parses the reply on the UI thread
 * and routes it by the request's mode to up to three optional listeners. Pull-down successes are
 * also cached on file under a key built from the category code. The request params are kept in a
 * field because the failure helper and the callbacks read them after the background step.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Contents;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步获取精彩推荐列表
 */
public class FetchData extends AsyncTask<ArticleRequestParams, Void, String> {
	/** 日志标签 */
	private final String TAG = "FetchData";
	/** 正常模式 */
	private static final int NORMAL = 0x00;
	/** 下拉刷新模式 */
	private static final int PULL_DOWN = 0x01;
	/** 加载更多模式 */
	private static final int LOAD_MORE = 0x03;
	/** 接口回调 */
	private OnLoadListener onLoadListener;
	/**
	 * Each listener is optional and is read only when the reply is handled.
	 */
	private OnLoadPullDownListener onLoadPullDownListener;
	private OnLoadMoreListener onLoadMoreListener;
	/** 接口数据实体 */
	private ArrayList<Data> dataList;
	/** 请求参数 */
	private ArticleRequestParams rp;
	private HashMap<String, String> params;
	/** 上下文对象 */
	private Context mContext;
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	/**
	 * 构造函数
	 */
	public FetchData(Context mContext) {
		this.mContext = mContext;
		this.mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(
				mContext);
	}

	@Override
	protected String doInBackground(ArticleRequestParams... articleRequestParams) {
		this.rp = articleRequestParams[0];
		rp.toString();
		params = new HashMap<String, String>();
		params.put("previd", rp.previd);
		params.put("count", rp.getPageSize());
		params.put("arttime", rp.preArttime);
		// Maps the app's channel constants to the server's category codes, so Channel.STAR sends
		// cateid 6; any other channel sends no cateid.
		switch (rp.getCateID()) {
		case Channel.BEAUTY:
			params.put("cateid", "1");
			break;
		case Channel.TRENDS:
			params.put("cateid", "2");
			break;
		case Channel.LIFE:
			params.put("cateid", "3");
			break;
		case Channel.STAR:
			params.put("cateid", "6");
			break;
		case Channel.LUXURY:
			params.put("cateid", "9");
			break;
		case Channel.ELITE:
			params.put("cateid", "12");
			break;
		case Channel.MAN:
			params.put("cateid", "13");
			break;
		default:
			break;
		}
		// The elapsed time is measured only for the debug log.
		long time1 = System.currentTimeMillis();
		YokaLog.d("responseStr", "请求数据之前的时间 is " + time1);
		String responseStr = Network.getInstance().requestByPostMethod(
				rp.getContext(), params, Interface.FETCH_CHANNEL_DATA);
		long time2 = System.currentTimeMillis() - time1;
		YokaLog.d("responseStr", "time2 is " + time2 + ",请求"
				+ rp.getCateID() + "频道数据返回------>" + responseStr);
		// Parsing is left to onPostExecute, which runs on the UI thread.
		return responseStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		YokaLog.d(TAG,TAG+"==onPostExecute()==result is "+ result);
		Contents contents = new Contents();
		JSONObject responseJson;
		// code stays -1 when State or its Code cannot be read, so the code == 0 checks below see a
		// failure.
		int code = -1;
		if (StringUtils.isNotBlank(result)) {
			try {
				responseJson = new JSONObject(result);
				code = responseJson.getJSONObject("State").getInt("Code");

				if (code == 0) {
					// dataList is set only here, so it stays null after a non-zero code or a JSON
					// error.
					contents = JsonParserUtil.parseJsonData(responseJson);
					dataList = contents.getData();
				} else {

					// requestDataFailed notifies every registered listener but the one of this
					// request's mode, which the mode switch below notifies.
					requestDataFailed();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				requestDataFailed();
			}
			// Mode values are 0 normal, 1 pull-down and 3 load-more; any other value falls to
			// default. NORMAL reports success here; its failure went out through requestDataFailed.
			switch (rp.getMode()) {
			case NORMAL:
				if (code == 0 && onLoadListener != null) {
					onLoadListener.onLoadComplete(dataList, rp);
				}
				break;
			case PULL_DOWN:
				if (onLoadPullDownListener != null) {
					// Pull-down success depends on a non-empty list rather than the code, so a
					// code-0 reply with no items is reported as a failure and not cached.
					if (dataList != null && dataList.size() > 0) {
						// 保存Json数据到本地
						mLocalCachDataManagerByFile.saveJsonStr(params
								.get("cateid") + "listData_"
								+ "151" + "_",
								result);
						onLoadPullDownListener.onLoadPullDownComplete(dataList,
								rp);
					} else {
						onLoadPullDownListener.onLoadPullDownFail(rp);
					}
				}
				break;
			case LOAD_MORE:
				if (onLoadMoreListener != null) {
					if (code == 0) {
						onLoadMoreListener.onLoadMoreComplete(dataList, rp);
					} else {
						onLoadMoreListener.onLoadMoreFail(rp);
					}
				}
				break;
			default:
				break;
			}
		} else {
			// A blank reply in pull-down or load-more mode notifies only that mode's listener;
			// every other mode calls requestDataFailed, which notifies all three set listeners.
			switch (rp.getMode()) {
			case PULL_DOWN:
				if (onLoadPullDownListener != null) {
					onLoadPullDownListener.onLoadPullDownFail(rp);
				}
				break;
			case LOAD_MORE:
				if (onLoadMoreListener != null) {
					onLoadMoreListener.onLoadMoreFail(rp);
				}
				break;
			default:
				requestDataFailed();
				break;
			}
		}
	}

	/**
	 * 请求数据失败，处理三种情况下的逻辑
	 */
	private void requestDataFailed() {
		// The general listener is told in every mode, and each mode listener unless it belongs to
		// the current mode. In load-more mode with a non-zero code, onLoadFail and
		// onLoadPullDownFail fire here and onLoadMoreFail fires later from the mode switch, so
		// each fires once.
		if (onLoadListener != null) {
			onLoadListener.onLoadFail(rp);
		}
		if (onLoadPullDownListener != null && rp.getMode() != PULL_DOWN) {
			onLoadPullDownListener.onLoadPullDownFail(rp);
		}
		if (onLoadMoreListener != null && rp.getMode() != LOAD_MORE) {
			onLoadMoreListener.onLoadMoreFail(rp);
		}
	}

	/**
	 * 设置onLoadListener Listener
	 */
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 设置下拉刷新模式的 onLoadPullDownListener Listener
	 */
	public void setOnLoadPullDownListener(
			OnLoadPullDownListener onLoadPullDownListener) {
		this.onLoadPullDownListener = onLoadPullDownListener;
	}

	/**
	 * 设置加载更多模式的 onLoadMoreListener Listener
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 请求后成功后的回调接口
	 */
	public interface OnLoadListener {
		/**
		 * Receives the parsed list and the same request params that were passed to execute.
		 */
		void onLoadComplete(ArrayList<Data> datas,
				ArticleRequestParams articleRequestParams);

		void onLoadFail(ArticleRequestParams articleRequestParams);
	}

	/**
	 * 请求后成功后的回调接口 下拉刷新
	 */
	public interface OnLoadPullDownListener {
		void onLoadPullDownComplete(ArrayList<Data> datas,
				ArticleRequestParams articleRequestParams);

		void onLoadPullDownFail(ArticleRequestParams articleRequestParams);
	}

	/**
	 * 请求后成功后的回调接口 加载更多
	 */
	public interface OnLoadMoreListener {
		void onLoadMoreComplete(ArrayList<Data> data,
				ArticleRequestParams articleRequestParams);

		void onLoadMoreFail(ArticleRequestParams articleRequestParams);
	}

}
