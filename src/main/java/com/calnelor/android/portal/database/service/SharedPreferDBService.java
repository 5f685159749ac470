/*
 * Reads and writes string entries in a SharedPreferDB store whose name the caller chooses, and
 * turns stored JSON strings back into beans. Image lookups map a network URL, or a path plus
 * channel and item id, to a local cache path. Channel, topic, detail and related-article JSON is
 * stored under the channel or detail id itself, so all these keys share one namespace within a
 * store. Each parse method returns null when nothing usable is stored under the key, and lets
 * JSONException propagate for malformed text.
 */
package com.calnelor.android.portal.database.service;

import android.content.Context;
import android.util.Log;

import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.TopicContents;
import com.calnelor.android.portal.database.SharedPreferDB;
import com.calnelor.android.portal.util.JsonParserUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferDBService {

	private static final String TAG = "SharedPreferDBService";
	private SharedPreferDB mSharedPreferDB;
	public SharedPreferDBService(Context context,String xmlName) {
		mSharedPreferDB=new SharedPreferDB(context,xmlName);
	}
		
	public void saveData(Map<String, String> maps){
		mSharedPreferDB.saveData(maps);
	}
	
	public String getDataByKey(String key){
		return mSharedPreferDB.getDataByKey(key);
	}

	//地址当做key
	public void saveImgInfo2(ArrayList<LocalCachDataManagerByFile.Image> localImgList){
			//没有数据  不缓存	
			if(localImgList!=null&&localImgList.size()>0){
				// All entries are gathered first and saved in one saveData call; if two images
				// share a network URL, the later one in the list wins.
				Map<String, String> maps = new HashMap<String, String>();
		    	for (int i = 0; i <localImgList.size(); i++) {
					String localImgUrl;
					localImgUrl=localImgList.get(i).localImgUrl;
					String netImgUrl=localImgList.get(i).netImgUrl;
					int id = localImgList.get(i).id;
					Log.d(TAG, "保存图片url 时：netImgUrl is "+netImgUrl+", localImgUrl is "+localImgUrl);
					maps.put(netImgUrl, localImgUrl);
		    	}
		    	mSharedPreferDB.saveData(maps);	
			}
	    }

	/**
	 * 以图片网络路径当做key 获取对应的图片本地缓存地址;
	 * @param netImgUrl
	 * @return
	 */
	public String getLocalImgUrl2(String netImgUrl){
		// A URL that checkStr rejects returns null without touching the store.
		if(!YokaUtil.checkStr(netImgUrl)){
			return null;
		}

		return mSharedPreferDB.getDataByKey(netImgUrl);
	}
	/**
	 * get the img local cache path;以频道id和咨询id为参数
	 * @param localCacheImgPath
	 * @param channelID
	 * @param id
	 * @return
	 */
	public String getLocalImgUrl(String localCacheImgPath,String channelID,int id){
		// A channelID that checkStr rejects, or an id of zero or less, returns null before any key
		// is built.
		if(!YokaUtil.checkStr(channelID)||id<=0){
			return null;
		}
		// The key is plain concatenation; path "/img/", channel "5" and id 12 give "/img/512".
		String key = localCacheImgPath+channelID+id;
		return mSharedPreferDB.getDataByKey(key);
	}

	/**
	 * 从文件读取数据并解析成Object-Data；
	 * @param channelID
	 * @return
	 * @throws JSONException 
	 */
	public ArrayList<Data> getChannelDataByFile(String channelID) throws JSONException {
		ArrayList<Data> list = null;
		// parseJsonData parses the whole response object and getData takes its Data list; list
		// stays null when checkStr rejects the stored text.
		String jsonFiledata=mSharedPreferDB.getDataByKey(channelID);
		YokaLog.d(TAG, "读取本地文件的json数据==channelID is "+channelID+",channelMapData is "+jsonFiledata);
		YokaLog.d(TAG, "读取本地文件的json数据==channelID is "+channelID+",jsonFiledata is "+jsonFiledata);
		if(YokaUtil.checkStr(jsonFiledata)){
			JSONObject responseJson = new JSONObject(jsonFiledata);
			list=JsonParserUtil.parseJsonData(responseJson).getData();				
		}
		return list;
	}
	
	/**
	 * 获取专题列表数据
	 * @param channelID
	 * @return
	 * @throws JSONException
	 */
	public TopicContents getTopicByFile(String channelID) throws JSONException {
		TopicContents list = null;
		String jsonFiledata=mSharedPreferDB.getDataByKey(channelID);
		if(YokaUtil.checkStr(jsonFiledata)){
			JSONObject responseJson = new JSONObject(jsonFiledata);
			list=JsonParserUtil.parseTopicJsonData(responseJson);				
		}
		return list;
	}
	/**
	 * 从文件读取数据并解析成Object-Data；
	 * @param detailsid
	 * @return
	 * @throws JSONException 
	 */
	public Data getChannelDetailsDataByFile(String detailsid) throws JSONException{
		Data data = null;
		String jsonFiledata=mSharedPreferDB.getDataByKey(detailsid);
		YokaLog.d(TAG, "读取本地文件的json数据==channelID is "+detailsid+",jsonFiledata is "+jsonFiledata);
		if(YokaUtil.checkStr(jsonFiledata)){
			JSONObject responseJson = new JSONObject(jsonFiledata);
			data=JsonParserUtil.parseData(responseJson);				
		}
		return data;
	}
	
	/**
	 * 读取文章相关json
	 * @param detailsid
	 * @return
	 * @throws JSONException
	 */
	public ArticleRelativeAssembly getArticleRelative(String detailsid) throws JSONException{
		ArticleRelativeAssembly data = null;
		// This reads the same kind of key as getChannelDetailsDataByFile, so a detail id maps to
		// one stored string, and both parse methods depend on what JSON that string holds.
		String jsonFiledata=mSharedPreferDB.getDataByKey(detailsid);
		YokaLog.d(TAG, "读取本地文件的json数据==channelID is "+detailsid+",jsonFiledata is "+jsonFiledata);
		if(YokaUtil.checkStr(jsonFiledata)){
			JSONObject responseJson = new JSONObject(jsonFiledata);
			data=JsonParserUtil.parseArticleRelative(responseJson);
			if(data.articleRelativeNews==null&&data.baseArticleRelative==null&&data.articleRelativeSpecialTopic==null){
			}
		}
		return data;
	}
	
	/**
	 * 删除对应文件
	 * @param fileName
	 */
	public void deleteFileData(String fileName){
		mSharedPreferDB.deletePreference(fileName);
	}
	

}
