/*
 * Registers the device with the server and remembers the outcome in the "YokaSP" preferences under
 * register_state. registerDeviceInfo starts a background task that skips the request when a stored
 * success exists. Otherwise it posts the telephony device id and maps the State.Code reply to
 * REGISTER_SUCCESS or REGISTER_FAILED. onPostExecute writes that result back, so later calls
 * return REGISTERED without contacting the server.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息注册的辅助工具类
 */
public class RegisterDeviceInfoUtil {

	private static final String TAG = "RegisterDeviceInfoUtil";
	private Context context;
	private SharedPreferences sp;
	/**
	 * This map is reused by every task started from this instance, and each run overwrites the
	 * aimei entry.
	 */
	private HashMap<String, String> parameters;
	private static final String STATE = "State";
	private static final String CODE = "Code";

	private String deviceID;// 获取此设备的DeviceID

	// 注册的时候需要上传数据的键
	private static final String AIMEI = "aimei";

	/**
	 * REGISTERED is only returned by the task and is not written to preferences, so the stored
	 * state stays REGISTER_SUCCESS.
	 */
	public static final int REGISTERED = 2;
	public static final int REGISTER_SUCCESS = 1;// 注册成功
	public static final int REGISTER_FAILED = 0;// 注册失败
	public static final String REGISTER_STATE = "register_state";// register_state的键值

	public void registerDeviceInfo() {
		new RegisterDeviceInfoTask().execute();
	}

	public RegisterDeviceInfoUtil(Context context) {
		this.context = context;
		parameters = new HashMap<String, String>();
		sp = context.getSharedPreferences("YokaSP",
				android.content.Context.MODE_PRIVATE);
	}

	private class RegisterDeviceInfoTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			YokaLog.d(TAG, "注册用户操作开始......");
			// Any stored value other than REGISTER_SUCCESS, including REGISTER_FAILED, leads to a
			// fresh registration attempt, just as when no value is stored.
			if (sp.contains(REGISTER_STATE)) {
				int registerState = sp.getInt(REGISTER_STATE, -1);
				if (registerState == REGISTER_SUCCESS) {// 如果正常注册了，不进行操作
					YokaLog.d(TAG, "此设备已经注册");
					return REGISTERED;
				} else {
					// 注册用户
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Without a TelephonyManager the attempt fails and REGISTER_FAILED is stored,
					// so the next call tries again.
					if (tm != null) {
						deviceID = tm.getDeviceId();
						parameters.put(AIMEI, deviceID);
						// 请求服务器进行设备信息的注册
						String responseStr = Network.getInstance()
								.requestByPostMethod(context, parameters, Interface.REGISTER_DEVICE_INFO);
						YokaLog.d(TAG, "注册用户返回------>" + responseStr);
						// A null reply, a non-zero Code, or a reply that lacks State.Code all end
						// as REGISTER_FAILED.
						if (responseStr == null) {
							YokaLog.d(TAG, "注册用户失败");
							return REGISTER_FAILED;
						} else {
							try {
								JSONObject jsonObject = new JSONObject(
										responseStr);
								JSONObject stateJSONObject = jsonObject
										.getJSONObject(STATE);
								int code = stateJSONObject.getInt(CODE);
								// Example: {"State":{"Code":0}} gives REGISTER_SUCCESS, while
								// {"State":{"Code":1}} gives REGISTER_FAILED.
								if (code == 0) {
									YokaLog.d(TAG, "注册用户成功");
									return REGISTER_SUCCESS;
								} else {
									YokaLog.d(TAG, "注册用户失败");
									return REGISTER_FAILED;
								}
							} catch (JSONException e) {
								YokaLog.d(TAG, "注册用户失败");
								return REGISTER_FAILED;
							}
						}
					} else {
						YokaLog.d(TAG, "未取到设备ID值，注册失败");
						return REGISTER_FAILED;
					}
				}
			} else {
				// 注册用户
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// This branch handles the request and reply the same way as the branch for a
				// stored state that is not a success.
				if (tm != null) {
					deviceID = tm.getDeviceId();
					parameters.put(AIMEI, deviceID);
					// 请求服务器进行设备信息的注册
					String responseStr = Network.getInstance()
							.requestByPostMethod(context, parameters, Interface.REGISTER_DEVICE_INFO);
					YokaLog.d(TAG, "注册用户返回------>" + responseStr);
					if (responseStr == null) {
						YokaLog.d(TAG, "注册用户失败");
						return REGISTER_FAILED;
					} else {
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							JSONObject stateJSONObject = jsonObject
									.getJSONObject(STATE);
							int code = stateJSONObject.getInt(CODE);
							if (code == 0) {
								YokaLog.d(TAG, "注册用户成功");
								return REGISTER_SUCCESS;
							} else {
								YokaLog.d(TAG, "注册用户失败");
								return REGISTER_FAILED;
							}
						} catch (JSONException e) {
							YokaLog.d(TAG, "注册用户失败");
							return REGISTER_FAILED;
						}
					}
				} else {
					YokaLog.d(TAG, "未取到设备ID值，注册失败");
					return REGISTER_FAILED;
				}
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// REGISTERED matches no case, so the preferences are left untouched. commit writes
			// synchronously on the main thread.
			switch (result) {
			case REGISTER_SUCCESS:
				sp.edit().putInt(REGISTER_STATE, REGISTER_SUCCESS).commit();
				break;
			case REGISTER_FAILED:
				sp.edit().putInt(REGISTER_STATE, REGISTER_FAILED).commit();
				break;
			}
		}

	}
}
