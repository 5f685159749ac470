/*
 * Background task that posts one channel focus tracking record, made of article id, url and point
 * id, to the focus tracking interface through Network. It reads only the first parameter object
 * and ignores the response.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

/**
 * 频道焦点增加一个追踪使用量接口
 */
public class ChannelYokaTracer extends AsyncTask<ChannelFocusTracerParam, Void, Void> {

    /**
     * Holds the form fields for this task's single request.
     */
    private HashMap<String, String> parameters;

    private Context context;

    public ChannelYokaTracer(Context context) {
        this.context = context;
        parameters = new HashMap<String, String>();
    }

    @Override
    protected Void doInBackground(ChannelFocusTracerParam... params) {
        ChannelFocusTracerParam param = params[0]; // 参数

        // The ids are turned into strings by concatenation. A null or empty url is sent as an
        // empty string.
        parameters.put("articleId", param.articleId + "");
        parameters.put("url", TextUtils.isEmpty(param.url) ? "" : param.url);
        parameters.put("pointId", param.pointID + "");
        Network.getInstance().requestByPostMethod(context, parameters, Interface.TRACE_ENTRANCE_AD_CHANNEL_FOCUS);

        return null;
    }
}
