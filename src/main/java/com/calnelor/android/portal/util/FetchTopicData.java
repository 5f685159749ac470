/*
 * Loads a page of special-topic data. doInBackground only posts the request and returns the raw
 * reply; onPostExecute parses it on the main thread and routes the outcome to listeners by the
 * request's mode. NORMAL, PULL_DOWN and LOAD_MORE each have their own optional listener. A
 * pull-down reply with data is also cached under the topic id. One failure can notify several
 * listeners through requestDataFailed.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.TopicContents;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTopicData extends
        AsyncTask<ArticleRequestParams, Void, String> {

    /**
     * Set only from a Code 0 parse; the pull-down branch treats null or empty as failure.
     */
    private ArrayList<Data> dataList;

    private OnLoadListener onLoadListener;
    private OnLoadPullDownListener onLoadPullDownListener;
    private OnLoadMoreListener onLoadMoreListener;

    private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

    private ArticleRequestParams rp;
    private HashMap<String, String> params;

    private Context mContext;
    private final String TAG = "FetchData";

    TopicContents contents = null;

    public FetchTopicData(Context context) {
        super();
        mContext = context;

        mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
    }

    @Override
    protected String doInBackground(ArticleRequestParams... articleRequestParams) {

        // Only the first request object is read; the fields set here are read again in
        // onPostExecute.
        rp = articleRequestParams[0];

        rp.toString();

        params = new HashMap<String, String>();
        params.put("previd", rp.previd);
        params.put("count", rp.getPageSize());
        // stid is also reused in onPostExecute as the cache key prefix.
        params.put("stid", rp.stid + "");

        long time1 = System.currentTimeMillis();
        YokaLog.d("responseStr", "请求数据之前的时间 is " + time1);

        // Uses the request's own context, not the one given to the constructor.
        String responseStr = Network.getInstance().requestByPostMethod(rp.getContext(), params, Interface.FETCH_SPECIAL_TOPIC);

        // Elapsed request time in milliseconds, used only for logging.
        long time2 = System.currentTimeMillis() - time1;
        YokaLog.d("responseStr", "time2 is " + time2 + ","
                + "请求" + rp.getCateID() + "频道数据返回------>" + responseStr);

        return responseStr;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        YokaLog.d(TAG, "FetchData==onPostExecute()==result is " + result);

        // Stays -1 for a blank reply or a missing State or Code, so every mode then takes its
        // failure path.
        int code = -1;
        contents = new TopicContents();

        if (StringUtils.isNotBlank(result)) {
            try {
                JSONObject contentsJson = new JSONObject(result);
                JSONObject stateJson = contentsJson.getJSONObject("State");
                code = stateJson.getInt("Code");
                if (code == 0) {
                    contents = JsonParserUtil.parseTopicJsonData(contentsJson);

                    dataList = contents.data;
                } else {
                    // requestDataFailed notifies every listener that is set but the one of this
                    // request's mode, which the mode switch below notifies.
                    requestDataFailed();
                }

            } catch (JSONException e) {
                e.printStackTrace();

                requestDataFailed();
            }

            // For NORMAL, success is reported here; a failure went out through requestDataFailed.
            switch (rp.getMode()) {
                case NORMAL:
                    if (code == 0 && onLoadListener != null) {
                        onLoadListener.onLoadComplete(contents, rp);
                    }
                    break;
                case PULL_DOWN:
                    if (onLoadPullDownListener != null) {
                        // Success here needs at least one item, not just Code 0. A Code 0 reply
                        // with no items calls only onLoadPullDownFail and is not cached.
                        if (dataList != null && dataList.size() > 0) {
                            // Cache key example: stid 42 gives "42topiclistData_157_".
                            mLocalCachDataManagerByFile.saveJsonStr(params.get("stid")
                                    + "topiclistData_157_", result);
                            onLoadPullDownListener.onLoadPullDownComplete(contents, rp);
                        } else {
                            onLoadPullDownListener.onLoadPullDownFail(rp);
                        }
                    }
                    break;
                case LOAD_MORE:
                    if (onLoadMoreListener != null) {

                        // Unlike pull-down, a Code 0 reply with no items still counts as complete.
                        if (code == 0) {
                            onLoadMoreListener.onLoadMoreComplete(contents, rp);
                        } else {
                            onLoadMoreListener.onLoadMoreFail(rp);
                        }
                    }
                    break;
            }
        }
        // 网络请求失败
        else {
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
                // NORMAL and any unmatched mode land here; for NORMAL, requestDataFailed notifies
                // each of the three listeners that is set.
                default:
                    requestDataFailed();
                    break;
            }
        }
    }

    /**
     * onLoadListener hears of every failure whatever the mode. The mode's own pull-down or
     * load-more listener is skipped here, so the caller's switch notifies it just once.
     */
    private void requestDataFailed() {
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

    private final static int NORMAL = 0;
    private final static int PULL_DOWN = 1;
    /**
     * Compared with rp.getMode(). LOAD_MORE is 3, not 2, so modes must use these exact values.
     */
    private final static int LOAD_MORE = 3;

    public interface OnLoadListener {
        void onLoadComplete(TopicContents contents,
                            ArticleRequestParams rp);

        void onLoadFail(ArticleRequestParams rp);
    }

    public interface OnLoadPullDownListener {
        void onLoadPullDownComplete(TopicContents contents,
                                    ArticleRequestParams rp);

        void onLoadPullDownFail(ArticleRequestParams rp);
    }

    public interface OnLoadMoreListener {
        void onLoadMoreComplete(TopicContents contents,
                                ArticleRequestParams rp);

        void onLoadMoreFail(ArticleRequestParams rp);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnLoadPullDownListener(
            OnLoadPullDownListener onLoadPullDownListener) {
        this.onLoadPullDownListener = onLoadPullDownListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
