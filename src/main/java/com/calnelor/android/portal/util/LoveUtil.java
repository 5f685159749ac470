/*
 * Sends like requests to the server through Network and turns the JSON reply into a like count,
 * with -1 meaning failure. uploadLove sends the article id with the stored uuid and accepts the
 * reply only when State.Code is 0. uploadPostLove sends the post id and reads Contents directly.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveUtil {

	public static int uploadLove(Context context, String articleID) {
		int loveCount = -1;

		SharedPreferences sp = context.getSharedPreferences("YokaSP",
				android.content.Context.MODE_PRIVATE);
		// An absent uuid is sent as an empty string.
		String huString = sp.getString("uuid", "");
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("articleID", articleID);
		mHashMap.put("hu", huString);
		String response = Network.getInstance().requestByPostMethod(context,
				mHashMap, Interface.LOVE_COUNT);

		if (!TextUtils.isEmpty(response)) {
			JSONObject jsResponse;
			try {
				jsResponse = new JSONObject(response);
				JSONObject state = jsResponse.getJSONObject("State");
				int code = state.getInt("Code");
				// Example: {"State":{"Code":0},"Contents":12} yields 12. Any other code keeps -1,
				// and a parse error is only printed.
				if (code == 0) {
					loveCount = jsResponse.getInt("Contents");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return loveCount;
	}

	/**
	 * 上传帖子好赞
	 */
	public static int uploadPostLove(Context context, String tid) {
		int loveCount = -1;
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("tid", tid);
		String response = Network.getInstance().requestByPostMethod(context,
				mHashMap, "175");
		YokaLog.e("-------responseStr---", response);
		// Returns -1 for a null response, a missing Contents field or one that is not numeric.
		if (response != null) {
			String response_code = "";
			try {
				JSONObject json = new JSONObject(response);
				// getString also returns a numeric Contents as text, so 7 and "7" both parse to 7.
				// No State code is checked on this path.
				response_code = json.getString("Contents");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(response_code)) {
				try {
					loveCount = Integer.parseInt(response_code);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return loveCount;
	}
}
