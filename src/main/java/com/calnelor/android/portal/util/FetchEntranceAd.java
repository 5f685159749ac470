/*
 * Fetches the startup-screen ad list in the background, picks one ad, caches its image locally,
 * and reports the pick to a listener on the main thread. doInBackground stores the display
 * settings in the "YokaSP" preferences and sorts entries that have an image URL into two lists by
 * ptype. The pick is the highest-id ad of type 1 or 3, falling back to type 2.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.Adurl;
import com.calnelor.android.portal.bean.EntranceAd;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchEntranceAd extends
		AsyncTask<Void, Void, EntranceAd> {

	private Context context;
	private OnFetchAdListener onFetchAdListener;
	private static final String TAG = "FetchEntranceAd";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Both lists are rebuilt on each Code 0 reply. The last element always holds the highest id
	 * added so far, because an ad is appended only when its id is at least the current last id;
	 * otherwise it goes to the front.
	 */
	private LinkedList<EntranceAd> _1_3List,_2List;

	public FetchEntranceAd(Context context) {
		super();
		this.context = context;
		sp = context.getSharedPreferences("YokaSP",
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	@Override
	protected EntranceAd doInBackground(Void... params) {

		String responseStr = Network.getInstance().requestByPostMethod(context, null, Interface.FETCH_ENTRANCE_AD);
		YokaLog.d(TAG, "抓取开机屏广告返回数据------>" + responseStr);
		EntranceAd ea = null;
		// A blank body, or the literal "sockettimeout" in any case, counts as a failed request and
		// yields null.
		if (StringUtils.isNotBlank(responseStr)
				&& !responseStr.equalsIgnoreCase("sockettimeout")) {
			try {
				JSONObject repJson = new JSONObject(responseStr);
				JSONObject stateJson = repJson.getJSONObject("State");
				int code = stateJson.getInt("Code");
				// A non-zero Code returns null. So does a missing State, Contents, showTime,
				// timeout or Data field, which throws JSONException. A zero Code with no usable
				// entries also returns null.
				if (code == 0) {
					JSONObject contentsJson = repJson.getJSONObject("Contents");
					String showTime = contentsJson.getString("showTime");
					String timeout = contentsJson.getString("timeout");
					editor.putString("entrance_ad_show_time", showTime);
					editor.putString("entrance_ad_timeout", timeout);
					editor.commit();
					_1_3List=new LinkedList<EntranceAd>();
					_2List=new LinkedList<EntranceAd>();
					JSONArray dataJsonArray = contentsJson.getJSONArray("Data");
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject dataJson = dataJsonArray.getJSONObject(i);
						int id = dataJson.optInt("id", 0);
						String phourl = dataJson.optString("phourl", null);
						JSONObject adurlJson = dataJson.optJSONObject("adurl");
						Adurl adurl = null;
						if (adurlJson != null) {
							String showurl = adurlJson.optString("showurl", null);
							String clickurl = adurlJson.optString("clickurl", null);
							adurl = new Adurl();
							adurl.setShowUrl(showurl);
							adurl.setClickUrl(clickurl);
						}
						String ptype = dataJson.optString("ptype", null);
						String etime = dataJson.optString("etime", null);
						String btime = dataJson.optString("btime", null);
						String linkurl = dataJson.optString("linkurl", null);
						EntranceAd entranceAd=new EntranceAd();
						entranceAd.setId(id);
						entranceAd.setPhourl(phourl);
						entranceAd.setAdurl(adurl);
						entranceAd.setPtype(ptype);
						entranceAd.setEtime(etime);
						entranceAd.setBtime(btime);
						entranceAd.setLinkurl(linkurl);
						File dir = new File(Directory.ENTRANCE_AD);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// Ads without a phourl are skipped entirely. An ad whose ptype is missing or
						// unknown joins neither list.
						if(phourl != null){
							if("1".equalsIgnoreCase(ptype)|"3".equalsIgnoreCase(ptype)){
								if(_1_3List.size()>0){
									// Example with ids 5, 3, 4: 5 goes in first; 3 is below the
									// last (5) so it goes to the front; 4 is also below 5 and goes
									// to the front. That gives [4, 3, 5], which is not sorted, but
									// getLast() is the maximum.
									if(_1_3List.getLast().getId()>entranceAd.getId()){
										_1_3List.addFirst(entranceAd);
									}else{
										_1_3List.addLast(entranceAd);
									}
								}else{
									_1_3List.addFirst(entranceAd);
								}
							}
							if("2".equalsIgnoreCase(ptype)){
								if(_2List.size()>0){
									if(_2List.getLast().getId()>entranceAd.getId()){
										_2List.addFirst(entranceAd);
									}else{
										_2List.addLast(entranceAd);
									}
								}else{
									_2List.addFirst(entranceAd);
								}
							}
							// Runs after each entry that has a phourl, so ea ends as the pick over
							// all entries. The image downloaded each time is the current entry's
							// phourl, once either list holds an ad.
							if(_1_3List!=null&&_1_3List.size()>0){
								ea=_1_3List.getLast();
								downloadImage(phourl);
							}else if(_2List!=null&&_2List.size()>0){
								ea=_2List.getLast();
								downloadImage(phourl);
							}
						}
					}
					return ea;
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(EntranceAd result) {
		super.onPostExecute(result);
		// The listener is called without a null check, so setOnFetchAdListener must be called
		// before the task finishes.
		if(result!=null)
			onFetchAdListener.onSuccess(result);
		else
			onFetchAdListener.onFail();
	}

	/*
	 * 根据开机屏广告里的phourl下载image
	 */
	public void downloadImage(String phourl) {
		// The local name is the part of phourl after its last "/", e.g. ".../ad/a.jpg" becomes
		// Directory.ENTRANCE_AD + "a.jpg". With no "/", the whole URL is appended.
		String localFilePath = Directory.ENTRANCE_AD
				+ phourl.substring(phourl.lastIndexOf("/")+1, phourl.length());
		File file = new File(localFilePath);
		YokaLog.d(TAG, "!file.exists()------>" + !file.exists());
		YokaLog.d(TAG, "sp.getBoolean(localFilePath, false)------>"
				+ sp.getBoolean(localFilePath, false));
		// 没抓取到图片
		if (!sp.getBoolean(localFilePath, false)) {
			DownloadUtil.downloadImage(context, phourl, localFilePath);
		}
		// 抓取到图片但文件未存在
		else {
			if (!file.exists()) {
				DownloadUtil.downloadImage(context, phourl, localFilePath);
			}
		}
	}

	public void setOnFetchAdListener(OnFetchAdListener onFetchAdListener) {
		this.onFetchAdListener = onFetchAdListener;
	}

	public interface OnFetchAdListener {
		void onSuccess(EntranceAd ea);
		void onFail();
	}
}
