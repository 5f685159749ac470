/*
 * Pulls push messages from the server and keeps push settings in the YOKA_SP shared preferences.
 * pullMessage calls getServerResponse, which posts the device id and the last stored timestamp to
 * Interface.PUSH_MESSAGE, then hands the body to messageParsing. For pulled messages,
 * messageParsing builds a MsgInfo and stores the server's refresh_date and refresh_FQCY as the
 * next timestamp and interval. When isJpush is true, the same parser handles a message from
 * another channel and stores nothing. The remaining methods read and write the interval, the push
 * service activation time and an on/off switch.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.HeaderUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.push.PushManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {

	private static final String TAG = "PushUtil";

	/**
	 * Every setting lives in this one preferences file; the timestamp and device id keys are also
	 * the request parameter names.
	 */
	private static final String PREFERENCES = "YOKA_SP";
	private static final String TIME_STAMP = "acat";
	private static final String DEVICE_ID = "adid";

	private static final String PUSH_CYCLE = "push_cycle";
	private static final String ACTIVE_PUSH_TIME = "push_active_time";
	/**
	 * Interval returned by getPushCycleMinutes when none has been saved.
	 */
	private static final int CYCLE_DEFAULT_VALUE = 1;

	/**
	 * Parsed message: type stays -1 unless parsing sets it, pushAppDetailInfo is set only for type
	 * 3, and object holds a two-element String array only for type 4.
	 */
	public class MsgInfo {
		public String apkUrl;
		public String title;
		public String summary;
		public int type = -1;
		public PushAppDetailInfo pushAppDetailInfo;
		public Object object;
		public String pushId;
	}

	private Context context;
	private static PushUtil pushUtil;
	/**
	 * Static and reused: each getServerResponse call puts the same two keys, replacing the values
	 * from the previous call.
	 */
	private static HashMap<String, String> parameters = new HashMap<String, String>();

	/**
	 * Double-checked locking on the class object; only the first Context is kept, although the
	 * public constructor still allows separate instances.
	 */
	public static PushUtil newInstance(Context context) {
		if (pushUtil == null) {
			synchronized (PushUtil.class) {
				if (pushUtil == null) {
					pushUtil = new PushUtil(context);
				}
			}
		}
		return pushUtil;
	}

	public PushUtil(Context context) {
		this.context = context;
	}

	/**
	 * 拉取推送消息
	 * 
	 * @return
	 */
	public MsgInfo pullMessage() {
		// Returns null when the request fails, the body is blank, or parsing yields no message.
		YokaLog.d(TAG, "start pull message!");
		String response = getServerResponse();
		if (response != null && !StringUtils.isBlank(response)) {
			return messageParsing(response, false);
		} else {
			return null;
		}
	}

	/**
	 * 获取服务器返回的消息
	 * 
	 * @return
	 */
	public String getServerResponse() {

		// A new client is made per call, and its connection manager is shut down in finally
		// whether the request succeeds, fails or returns early.
		HttpClient httpclient = new DefaultHttpClient();
		DeviceInfo device_info = DeviceInfoUtil.getDeviceInfo(context);
		HttpUriRequest httpRequest;
		try {
			String deviceID = device_info.getDeviceID();
			// Device id fallback order: the id from DeviceInfoUtil, then
			// Settings.Secure.ANDROID_ID, then a fixed string of sixteen zeros when both are
			// missing.
			if (StringUtils.isEmpty(deviceID)) {
				deviceID = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

			}
			if (deviceID == null) {
				deviceID = "0000000000000000";
			}
			parameters.put(DEVICE_ID, URLEncoder.encode(deviceID, "UTF-8"));
			YokaLog.d(TAG, "DeviceId : " + device_info.getDeviceID());

			// Sends 0 until messageParsing has stored a refresh_date from a pulled message, so a
			// first run posts acat=0.
			parameters.put(TIME_STAMP, URLEncoder.encode("" + getLastTimeStamp(context), "UTF-8"));
			YokaLog.d(TAG,
					"Client request parameter LastTimeStamp => "
							+ getLastTimeStamp(context));

			// HeaderUtil builds the request from the parameter map; a null result ends the call
			// with null before any network traffic.
			httpRequest = HeaderUtil.constructHeader(context, parameters, Interface.PUSH_MESSAGE);
			if (httpRequest == null) {
				YokaLog.e(TAG, "HttpRequest header is null ");
				return null;
			}

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only HTTP 200 yields a body; any other status aborts the request and falls through
			// to return null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), HTTP.UTF_8);
				YokaLog.d(TAG, "server response : " + strResult);
				return strResult;
			} else {
				httpRequest.abort();
			}

		} catch (ClientProtocolException e) {
			YokaLog.e(TAG, e.toString());
		} catch (IOException e) {
			YokaLog.e(TAG, e.toString());
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * 消息解析
	 * 
	 * @param message
	 */
	public MsgInfo messageParsing(String message, boolean isJpush) {
		// Expects a JSON object with State.Code. Code 0 carries a message in Contents, and code 1
		// means no new message but may carry a new refresh_FQCY; any other code returns null. A
		// missing key throws JSONException, which is logged and gives null, so one absent field
		// drops the whole message.
		try {
			JSONObject jsonObject = new JSONObject(message);
			JSONObject jsonState = jsonObject.getJSONObject("State");

			if (jsonState != null) {
				int code = jsonState.getInt("Code");
				if (code == 0) {
					jsonState.getString("Msg");

					JSONObject jsonContents = jsonObject
							.getJSONObject("Contents");
					long timeStamp = jsonContents.getLong("refresh_date");

					YokaLog.d(TAG,
							"Server response parameter TimeStamp => "
									+ timeStamp);
					// Stored only for pulled messages, so the next getServerResponse sends this
					// refresh_date as acat; calls with isJpush true leave the timestamp untouched.
					if (!isJpush) {
						setLastTimeStamp(timeStamp);
					}

					// Passed to setPushCycleMinutes as the interval in minutes, which ignores
					// values of 0 or less.
					int pushCycle = jsonContents.getInt("refresh_FQCY");
					if (!isJpush) {
						setPushCycleMinutes(pushCycle);
					}

					String apkUrl = jsonContents.getString("url");
					String title = jsonContents.getString("title");
					String summary = jsonContents.getString("summary");
					int type = jsonContents.getInt("type");
					String pushId = jsonContents.getString("push_id");

					MsgInfo msgInfo = new MsgInfo();
					msgInfo.apkUrl = apkUrl;
					msgInfo.title = title;
					msgInfo.summary = summary;
					msgInfo.type = type;
					msgInfo.pushId = pushId;

					// 推送应用类型
					if (type == 3) {

						// Type 3 builds app details from hot_app. All eight fields must be
						// present, and the six strings must also be non-blank. Otherwise the whole
						// message returns null, even though the timestamp and interval were
						// already saved above.
						PushAppDetailInfo pushAppInfo = new PushAppDetailInfo();
						JSONObject hotAppContents = jsonContents
								.getJSONObject("hot_app");
						// 应用标题
						String hot_title = hotAppContents.getString("hot_title");
						pushAppInfo.setPushAppTitle(hot_title);

						// 应用摘要
						String hot_summary = hotAppContents
								.getString("hot_summary");
						pushAppInfo.setPushAppSummary(hot_summary);

						// 应用名字
						String hot_app_name = hotAppContents
								.getString("hot_app_name");
						pushAppInfo.setPushAppName(hot_app_name);

						// 应用下载地址
						String hot_download_url = hotAppContents
								.getString("hot_download_url");
						pushAppInfo.setPushAppDownloadUrl(hot_download_url);

						// 应用缩略图
						String hot_thumb_url = hotAppContents
								.getString("hot_thumb_url");
						pushAppInfo.setPushAppThumbUrl(hot_thumb_url);

						// 应用截图
						String hot_img_url = hotAppContents
								.getString("hot_img_url");
						pushAppInfo.setPushAppImageUrl(hot_img_url);

						// 应用评分
						int hot_score = hotAppContents.getInt("hot_score");
						pushAppInfo.setPushAppScore(hot_score);

						// 应用大小
						double hot_size = hotAppContents.getDouble("hot_size");
						pushAppInfo.setPushAppSize((float) hot_size);

						// 验证从服务器端返回来的应用推送详细信息数据
						if (StringUtils.isBlank(hot_title)
								|| StringUtils.isBlank(hot_summary)
								|| StringUtils.isBlank(hot_app_name)
								|| StringUtils.isBlank(hot_download_url)
								|| StringUtils.isBlank(hot_thumb_url)
								|| StringUtils.isBlank(hot_img_url)) {
							return null;
						}

						msgInfo.pushAppDetailInfo = pushAppInfo;

						YokaLog.d(
								TAG,
								"TYPE=3"
										+ " response =>  " + "1.hot_title:"
										+ hot_title + " 2.hot_summary:"
										+ hot_summary + " 3.hot_app_name:"
										+ hot_app_name + " 4.hot_download_url:"
										+ hot_download_url
										+ " 5.hot_thumb_url:" + hot_thumb_url
										+ " 6.hot_img_url:" + hot_img_url
										+ " 7.hot_score:" + hot_score
										+ " 8.hot_size:" + hot_size);
					} else if (type == 4) {// 每日一报返回数据的处理

						// Type 4 stores information.ID at index 0 and DateCreated at index 1 of a
						// String array in msgInfo.object; every other type returns msgInfo with
						// only the common fields.
						JSONObject information_contents = jsonContents
								.getJSONObject("information");
						String information_ID = information_contents
								.getString("ID");
						String information_DataCreated = information_contents
								.getString("DateCreated");
						String[] informationObjectArray = new String[] {
								information_ID, information_DataCreated };
						msgInfo.object = informationObjectArray;
					}

					return msgInfo;
				} else if (code == 1) {// code = 1为没有新的推送消息
					JSONObject jsonContents = jsonObject
							.getJSONObject("Contents");
					// With code 1, the interval is still saved for pulled messages, but the method
					// then returns null like any result that carries no message.
					int pushCycle = jsonContents.getInt("refresh_FQCY");
					if (!isJpush) {
						setPushCycleMinutes(pushCycle);
					}
				}
			}
		} catch (JSONException e) {
			YokaLog.e(TAG, e.toString());
		}
		return null;
	}

	public void activePushService(String cause) {
		// Delegates to PushManager, passing the cause through unchanged.
		PushManager.newInstance(context).restartPushService(cause);
	}

	/**
	 * 记录本次拉取消息的时间戳
	 */
	private void setLastTimeStamp(Long timeStamp) {

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk before the method returns.
		sp.edit().putLong(TIME_STAMP, timeStamp).commit();
	}

	/**
	 * 获取最后一次拉取消息的时间戳
	 * 
	 * @return
	 */
	public static Long getLastTimeStamp(Context mContext) {

		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getLong(TIME_STAMP, 0);
	}

	/**
	 * 保存拉取消息的时间间隔
	 */
	public void setPushCycleMinutes(int cycle) {

		int oldCycle = getPushCycleMinutes(context);
		// Writes only a positive interval that differs from the stored one: with 1 stored, a cycle
		// of 5 saves 5, while 0, -3 or another 1 leaves storage unchanged.
		if (cycle > 0 && oldCycle != cycle) {
			SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
					Context.MODE_PRIVATE);
			sp.edit().putInt(PUSH_CYCLE, cycle).commit();
		}
	}

	/**
	 * 获取拉取消息的时间间隔
	 * 
	 * @return
	 */
	public static int getPushCycleMinutes(Context mContext) {

		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		// Falls back to CYCLE_DEFAULT_VALUE, 1, when nothing has been saved.
		return sp.getInt(PUSH_CYCLE, CYCLE_DEFAULT_VALUE);
	}

	/**
	 * 保存激活PUSH服务的时间
	 */
	public void saveActivePushServiceTime(long time) {

		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		// Stores the time as given; getActivePushServiceTime reads it back and returns 0 when none
		// was ever saved.
		sp.edit().putLong(ACTIVE_PUSH_TIME, time).commit();
	}

	/**
	 * 获取激活PUSH服务的时间
	 * 
	 * @return
	 */
	public static Long getActivePushServiceTime(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getLong(ACTIVE_PUSH_TIME, 0);
	}
	
	/**
	 * 保存开关的状态
	 * 
	 * @param state
	 */
	public void setPushSwitch(boolean state) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		// Stored under the generic key "state"; getPushSwitch reads the same key and returns true
		// when nothing has been saved, so push counts as on by default.
		sp.edit().putBoolean("state", state).commit();
	}
	
	/**
	 * 获取开关的状态
	 */
	public static boolean getPushSwitch(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		return sp.getBoolean("state", true);
	}
	
}
