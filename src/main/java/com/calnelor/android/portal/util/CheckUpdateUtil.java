/*
 * Checks the server for a newer app version off the main thread and then either shows a toast or
 * opens UpdateVersionActivity on the main thread. The server reply's Contents object is parsed
 * into an UpdateEntity kept in a field, which onPostExecute later puts into the activity's extras
 * together with the mode field. In automatic mode, optional updates are shown at most once per
 * ExpiredDays window for the same version, tracked through two SharedPreferences keys. Any result
 * the background step leaves at -1 counts as failure, which only manual checks report to the user.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calnelor.android.portal.UpdateVersionActivity;
import com.calnelor.android.portal.bean.UpdateEntity;
import com.calnelor.android.portal.network.Network;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用升级相关操作类
 */
public class CheckUpdateUtil {
	private static final String TAG = "CheckUpdateUtil";
	private static final String NO_UPDATE_NOTICE = "您当前使用的是最新版本";
	private static final String POOR_NETWORK_STATUS = "网络不给力，请稍后重试";
	/**
	 * Computed in int arithmetic as 86,400,000, which fits in an int. It is widened to long only
	 * when multiplied at the expiry checks.
	 */
	private static final long MILLISECONDS_PER_DAY = 24*3600*1000;
	/**
	 * Holds the last time, in epoch milliseconds, that an optional update was shown. SOFT_VERSION
	 * holds the version string that was shown then.
	 */
	private static final String NOTICE_TIME = "notice_day";
	private static final String SOFT_VERSION = "soft_version";
	
	/**
	 * Also used as the optInt fallback, so a reply without an Update field goes through the switch
	 * with no matching case.
	 */
	private static final int FAILED = -1;//检测时发生异常
	private static final int NO_UPDATE = 0;//值为0,已经是最新版本,不需要更新
	private static final int UNFORCE_UPDATE = 1;//值为1,非强制更新
	private static final int FORCE_UPDATE = 2;//值为2,强制更新
	
	private Context context;
	private HashMap<String, String> parameters;
	private UpdateEntity updateEntity;
	/**
	 * Written by the public entry points just before execute() and read again in onPostExecute.
	 * Each task therefore reports under the mode of the most recent call.
	 */
	private int mode;//自动检测或手动检测
	
	private static final int AUTOMATIC = 1;//1为自动检测
	private static final int MANUAL = 2;//2为手动检测
	private SharedPreferences sp;
	
	private static final String UPGRADE_MODE = "upgrademode";
	private static final String CONTENTS = "Contents";
	private static final String UPDATE = "Update";
	private static final String URL = "Url";
	private static final String VERSION = "Version";
	private static final String PSIZE = "PSize";
	private static final String DESCRIPTION = "Description";
	private static final String EXPIREDDAYS = "ExpiredDays"; 
	
	public CheckUpdateUtil(Context context){//构造函数
		this.context = context;
		parameters = new HashMap<String, String>();
		// Mode 0 is Context.MODE_PRIVATE. The notice keys above live in this store.
		sp = context.getSharedPreferences("YokaSP", 0);
	}
	public void automaticCheckUpdate(){//自动检测软件更新
		mode = AUTOMATIC;
		new CheckUpdateTask().execute(AUTOMATIC);
	}
	public void manualCheckUpdate(){//手动检测软件更新
		mode = MANUAL;
		new CheckUpdateTask().execute(MANUAL);
	}
	/**异步任务,参数为Integer,无进度返回,返回值为Integer类型*/
	private class CheckUpdateTask extends AsyncTask<Integer, Void, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			YokaLog.d(TAG,"检测更新操作开始......");
			// Begins at the FAILED value, so any path that assigns nothing reports failure.
			// Examples are a null reply, or an automatic check that finds no update or is still
			// inside the quiet period.
			int update_mode = -1;
			if (params[0] == AUTOMATIC) {//自动检测更新
				parameters.put(UPGRADE_MODE, "1");
				// The same parameters map is reused across calls. Only UPGRADE_MODE is overwritten
				// each time.
				String responseStr = Network.getInstance().requestByPostMethod(context, parameters, "10");
				YokaLog.d(TAG,"自动检测更新返回------>" + responseStr);
				if (responseStr != null) {
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						JSONObject jsonObjectSub = jsonObject.getJSONObject(CONTENTS);
						int update = jsonObjectSub.optInt(UPDATE, FAILED);
						String url = jsonObjectSub.optString(URL, null);
						String version = jsonObjectSub.optString(VERSION, null);
						String pSize = jsonObjectSub.optString(PSIZE, null);
						String description = jsonObjectSub.optString(DESCRIPTION, null);
						String expiredDays = jsonObjectSub.optString(EXPIREDDAYS, null);
						updateEntity = new UpdateEntity();
						updateEntity.setUpdate(update);
						updateEntity.setUrl(url);
						updateEntity.setVersion(version);
						updateEntity.setpSize(pSize);
						updateEntity.setDescription(description);
						updateEntity.setExpireDays(expiredDays);
						
						 
						switch (update) {
						// Unlike the manual branch, update_mode stays -1 here, so an automatic
						// check with nothing new finishes silently.
						case NO_UPDATE:
							break;
						case UNFORCE_UPDATE://非强制更新时采取提醒策略,一旦跟上次通知版本不一致立刻通知,如果一致，则到期内不通知，过期后重新通知
							if(sp.contains(NOTICE_TIME)){
								YokaLog.d(TAG,"有过期时间");
								if(sp.contains(SOFT_VERSION)){
									String soft_version = sp.getString(SOFT_VERSION, "");
									// If version is null, equalsIgnoreCase returns false, so the
									// reply is treated as a new version and is shown at once.
									if(soft_version.equalsIgnoreCase(version)){//如果一致
										long currentTime = System.currentTimeMillis();
										long lastNoticeTime = sp.getLong(NOTICE_TIME, 0);
										long distantDays = currentTime-lastNoticeTime;//时间差
										// With ExpiredDays "3", overDays is 86,400,000 × 3 =
										// 259,200,000 ms. The notice repeats only once more than
										// that has passed since NOTICE_TIME. A null or non-numeric
										// value throws and ends as FAILED.
										long overDays = MILLISECONDS_PER_DAY*Integer.valueOf(expiredDays);//过期时间
										if(distantDays>overDays){//超过到期时间了，则提醒，否则不提醒
											update_mode = UNFORCE_UPDATE;
											sp.edit().putLong(NOTICE_TIME, System.currentTimeMillis()).commit();
											return update_mode;
										}
									}else{//不一致的话，立刻提醒
										update_mode = UNFORCE_UPDATE;
										sp.edit().putLong(NOTICE_TIME, System.currentTimeMillis()).putString(SOFT_VERSION, version).commit();
										return update_mode;
									}
								}else{//未保存版本信息就执行这里的逻辑
									long currentTime = System.currentTimeMillis();
									long lastNoticeTime = sp.getLong(NOTICE_TIME, 0);
									long distantDays = currentTime-lastNoticeTime;//时间差
									long overDays = MILLISECONDS_PER_DAY*Integer.valueOf(expiredDays);//过期时间
									if(distantDays>overDays){//超过到期时间了，则提醒，否则不提醒
										update_mode = UNFORCE_UPDATE;
										sp.edit().putLong(NOTICE_TIME, System.currentTimeMillis()).commit();
										return update_mode;
									}
								}
							}else{//无过期时间
								YokaLog.d(TAG,"无过期时间");
								update_mode = UNFORCE_UPDATE;
								sp.edit().putLong(NOTICE_TIME, System.currentTimeMillis()).putString(SOFT_VERSION, version).commit();
								return update_mode;
							}
							
							// Reached only when an optional update is still inside its quiet
							// period, so -1 is returned and nothing is shown.
							break;
						case FORCE_UPDATE:
							update_mode = FORCE_UPDATE;
							break;
						}
					} catch (JSONException e) {
						//解析失败按检测失败处理
						return FAILED;
					} catch (NumberFormatException e) {
						// A missing or non-numeric ExpiredDays is a failed parse too.
						return FAILED;
					}
				}else{
					YokaLog.d(TAG,"自动检测软件更新操作请求失败");
				}
				
				
			} else if (params[0] == MANUAL) {//手动检测更新
				parameters.put(UPGRADE_MODE, "2");
				String responseStr = Network.getInstance().requestByPostMethod(context, parameters, "10");
				YokaLog.d(TAG,"手动检测更新返回------>" + responseStr);
				if (responseStr != null) {
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						JSONObject jsonObjectSub = jsonObject
								.getJSONObject(CONTENTS);
						int update = jsonObjectSub.optInt(UPDATE, FAILED);
						String url = jsonObjectSub.optString(URL, null);
						String version = jsonObjectSub
								.optString(VERSION, null);
						String pSize = jsonObjectSub.optString(PSIZE, null);
						String description = jsonObjectSub.optString(DESCRIPTION,
								null);
						updateEntity = new UpdateEntity();
						updateEntity.setUpdate(update);
						updateEntity.setUrl(url);
						updateEntity.setVersion(version);
						updateEntity.setpSize(pSize);
						updateEntity.setDescription(description);

						// Any Update value other than 0, 1 or 2, including the -1 fallback, leaves
						// update_mode at -1. In manual mode that shows the network toast.
						switch (update) {
						case NO_UPDATE:
							update_mode = NO_UPDATE;
							break;
						case UNFORCE_UPDATE:
							update_mode = UNFORCE_UPDATE;
							break;
						case FORCE_UPDATE:
							update_mode = FORCE_UPDATE;
							break;

						}
					} catch (JSONException e) {
						//解析失败按检测失败处理
						return FAILED;
					}
				}else{
					YokaLog.d(TAG,"手动检测软件更新操作请求失败");
				}
			}
			return update_mode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Intent intent = null;
			// The result is always an int from doInBackground, so unboxing it here cannot meet
			// null.
			switch (result) {
			case FAILED://检测更新时异常
				// Automatic failures stay silent, so a background check never shows an error
				// toast.
				if (mode == MANUAL) {
					Toast.makeText(context, POOR_NETWORK_STATUS, Toast.LENGTH_SHORT).show();
				}
				break;
			case NO_UPDATE:
				Toast.makeText(context, NO_UPDATE_NOTICE, Toast.LENGTH_SHORT).show();
				break;
			// Reached for UNFORCE_UPDATE and FORCE_UPDATE, the only other values doInBackground
			// returns. UpdateVersionActivity receives updateEntity and mode under the keys
			// "updateEntity" and "mode".
			default:
				intent = new Intent(context, UpdateVersionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("updateEntity", updateEntity);
				bundle.putInt("mode", mode);
				intent.putExtras(bundle);
				// startActivity needs this flag when the context is not an Activity, such as an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			}
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}
}
