/*
 * Fetches an article's like count in the background and caches the raw reply per article in the
 * cache directory. The static helpers rewrite that cache after a local change and tell from its
 * age whether a refetch is due.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class FetchLikeNum extends AsyncTask<String, String, Integer> {
    private LoveArticle.HttpResultCallback httpResultCallback;

    Context context;

    public FetchLikeNum(Context mContext) {
        super();
        this.context = mContext;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // The first parameter is the article id; executing without one throws, which is caught
            // and yields null.
            parameters.put("aid", params[0]);
            String result = Network.getInstance().requestByPostMethod(context, parameters, Interface.FETCH_ARTICLE_NUMS);
            JSONObject responseJson = new JSONObject(result);
            // A missing State throws a NullPointerException, caught below like any other error, so
            // the task returns null.
            int code = responseJson.optJSONObject("State").optInt("Code", -1);
            if(code == 0){
                com.calnelor.android.portal.ver2.util.StreamUtil.saveStringToFile(result,getNumsCacheFile(context, params[0]).getAbsolutePath());
                // optInt gives 0 when Contents is missing or not a number.
                return responseJson.optInt("Contents");
            }
        } catch (Throwable e) {
            YokaLog.e(e);
        }
        return null;

    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);


        // Only a positive count reaches onSuccess; a count of 0 goes to onFailed, as does a null
        // result.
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

    public static void updateLoveCountCache(Context mContext, String aid, int num){
        try {
            // Writes a reply in the same shape as a Code 0 server reply, which also resets the
            // cache file's modification time.
            String result = "{'State':{'Code':0,'Msg':null},'Contents':"+num+"}";
            com.calnelor.android.portal.ver2.util.StreamUtil.saveStringToFile(result,getNumsCacheFile(mContext, aid).getAbsolutePath());
        } catch (IOException e) {
             YokaLog.e(e);
        }
    }

    public static File getNumsCacheFile(Context mContext, String aid){
        return new File(mContext.getCacheDir(), aid+"numsAboutArticle");
    }

    /**
     * 判断是否需要更新喜欢数量
     * @param mContext
     * @param aid
     * @return
     */
    public static boolean needUpdateLikeNum(Context mContext, String aid){
        File numscache = getNumsCacheFile(mContext, aid);
        // True when no cache file exists or it is at least 5 minutes (300000 ms) old. For example,
        // a file written 4 minutes ago is 240000 ms old and gives false.
        return !numscache.exists()||(System.currentTimeMillis() - numscache.lastModified() >= 5*60*1000);
    }

    public void setHttpResultCallback(LoveArticle.HttpResultCallback httpResultCallback) {
        this.httpResultCallback = httpResultCallback;
    }

}
