/*
 * Downloads each channel's article list and its images for offline reading, and clears that cache.
 * saveDataStruct starts a background thread that posts one request per channel parameter. It
 * parses each successful reply with JsonParserUtil.parseJsonData, saves the list through
 * LocalCachDataService, then fetches every article image into a per-channel folder. Progress
 * builds up in two instance counters and is reported through DownloadOffLineListener, which must
 * be set first because it is called without a null check.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.database.service.LocalCachDataService;
import com.calnelor.android.portal.network.Network;
import com.calnelor.client.LCHttpUrlConnection;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCachDataManager {
	
	private LocalCachDataService mLocalCachDataService;
	
	private static final String TAG ="LocalCachDataManager";
	
	private static final String channelDetailsImgCommonDir = "pages";
	
	private static final String[] channelImgDir = new String[]{"/elife","/trends","/beauty","/star","/luxury","/man","/life"};
	private static final String[] channelDetailImgDir = new String[]{"/elife","/trends","/beauty","/star","/luxury","/man","/life"};
	
	private Context mContext;
	
	public LocalCachDataManager (Context context) {
		mContext = context;
		mLocalCachDataService = new LocalCachDataService(mContext);
	}

	/**
	 * 下载进度计数
	 */
	private int progressDataCount = 0;
	/**
	 * Counts images saved so far; imageBatchDownload reports it added to progressDataCount, and
	 * both counters are reset to 0 once a download completes.
	 */
	private int progressImgCount = 0;
	
	/**
	 * When reached through saveDataStruct, these callbacks run on the download thread, not the
	 * Android main thread.
	 */
	public interface DownloadOffLineListener {
		public void downLoading(int progress);
		public void downLoadChannelsDataFailed();
		public void downLoadChannelsImgFailed(String channel);
		public void downLoadChannelFailed(String channel);
		public void downLoadChannelsImgFailed();
		public void downLoadComplete();
	}

	private DownloadOffLineListener mDownloadOffLineListener;
	
	public void setHandler(Handler OffLineHandler) {
		mHandler = OffLineHandler;
	}
	
	public void setDownloadOffLineListener(DownloadOffLineListener downloadOffLineListener){
		mDownloadOffLineListener = downloadOffLineListener;
	}
	
	/**
	 * Returns at once; all network, database and file work happens on the new thread.
	 */
	public void saveDataStruct (){
		new Thread(){
			public void run(){
				downloadChannelsData();
			}
		}.start();
	}
	
	/**
	 * 下载各频道的前10条数据
	 */
	private void downloadChannelsData(){
		HashMap<String,String> params = new HashMap<String,String>();
		HashMap<String, ArrayList<Data>> channelDataMaps = new HashMap<String, ArrayList<Data>>();
		mDownloadOffLineListener.downLoading(progressDataCount);
		// previd 0 with count 10 asks for the first ten items of each channel; only cateid changes
		// per loop, so one map serves every request.
		params.put("previd", "0");
		params.put("count", "10");
		for (String interfaceParam : YokaConfig.interfaceParams) {
			//获取下载的接口参数对应的数据
			params.put("cateid", interfaceParam);
			String responseStr = Network.getInstance().requestByPostMethod(mContext,params,Interface.FETCH_CHANNEL_DATA);
			Log.d(TAG, "返回数据responseStr is "+responseStr);
			if(!StringUtils.isNotBlank(responseStr)){
				continue;
			}
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				// getJSONObject and getInt throw JSONException when State or Code is missing,
				// which skips this channel just as a non-zero code does.
				JSONObject stateObject = jsonObject.getJSONObject("State");
				int code = stateObject.getInt("Code");
				
				if(code==0){
					//处理请求返回的数据
					ArrayList<Data> dataList = JsonParserUtil.parseJsonData(jsonObject).getData();
					channelDataMaps.put(interfaceParam, dataList);
					//将前10条数据存入数据库
					mLocalCachDataService.saveChannelData(dataList,interfaceParam);
					// Each successful channel adds 3 to progress, so three channels bring it to 9
					// before any image is counted.
					progressDataCount +=3;
					//发送进度
					mDownloadOffLineListener.downLoading(progressDataCount);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String cachDirPath = YokaUtil.getStoragePath(YokaConfig.cachImgDir);
		File cachDir = new File(cachDirPath);
		if(!cachDir.exists()){
			cachDir.mkdirs();
		}
		//批量下载前10条数据对应的图片
		for (Map.Entry<String, ArrayList<Data>> channelDataMap : channelDataMaps.entrySet()) {
			String key = channelDataMap.getKey();
			Log.d(TAG, "批量下载图片时key is "+key);
			ArrayList<Data> channelDataList = channelDataMap.getValue();
			
			ArrayList<Image> netImgUrls = new ArrayList<Image>();
			ArrayList<Image> localImgList = new ArrayList<Image>();
			// Only the article id and remote image URL go into the download; the id links each
			// saved file back to its article.
			for (Data data : channelDataList) {
				Image img = new Image();
				img.id = data.getId();
				img.netUrl = data.getImage();
				netImgUrls.add(img);
			}
			localImgList = imageBatchDownload(netImgUrls,key,cachDir);
			
		}
		
		//完成下载，发送完成消息
		mDownloadOffLineListener.downLoading(100);
		// Progress is set to 100 however many channels or images were skipped, and only then is
		// completion reported.
		mDownloadOffLineListener.downLoadComplete();
		//恢复进度值，以便多次下载
		progressDataCount = 0;
		progressImgCount = 0 ;
	}
	
	private void saveLocalImgUrlsToDB(
			HashMap<String, ArrayList<String>> channelImgUrlMaps)
	{
		if(channelImgUrlMaps==null||channelImgUrlMaps.size()<=0){
			return;
		}
	}
	

	private void saveChannelDataMapsToDB(
			HashMap<String, ArrayList<Data>> channelDataMaps) {
		if(channelDataMaps.size()<=0){
			return;
		}
	}

	/**
	 * Returns null for a null or empty input list. Otherwise it returns only the images that were
	 * saved, so the result can be shorter than the input. A null connection, a status other than
	 * 200, a bitmap that did not decode or an IOException skips that image and moves on.
	 */
	public ArrayList<Image> imageBatchDownload(ArrayList<Image> imgUrls,String channelKey,File cachDir){
		ArrayList<Image> imgUrlsList = null;
		Image img = null;
		if(imgUrls!=null&&imgUrls.size()>0){
			imgUrlsList = new ArrayList<Image>();
			Bitmap bitmap = null;
			for (Image imgUrl : imgUrls) {
				try {
					HttpURLConnection httpConnection = LCHttpUrlConnection.getHttpConnection(imgUrl.netUrl);
					if(httpConnection!=null){
						int code = httpConnection.getResponseCode();
						Log.d("ServerDataToSave", "imageBatchDownload()==code is "+code);
						if(HttpURLConnection.HTTP_OK==code){
							//获取bitmap
							bitmap = YokaUtil.getBitmap(httpConnection.getInputStream());
							Log.d("tester", "imageBatchDownload()==bitmap is "+bitmap+",imgUrl is "+imgUrl);
							img = saveBitmapToLocal(imgUrl,bitmap,channelKey,cachDir);
							if(img==null){
								continue;
							}
							Log.d("tester", "imageBatchDownload()==localImgPath is "+img.localUrl);
							imgUrlsList.add(img);
							progressImgCount++;
							Log.d("tester", "imageBatchDownload()==progressImgCount is "+progressImgCount);
							// Reported progress is the channel total plus images saved, e.g. 9 + 4
							// = 13 after four images.
							mDownloadOffLineListener.downLoading(progressDataCount+progressImgCount);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imgUrlsList; 
	}
	
	/**
	 * 将InputStream转成字节数组，并保存为文件
	 */
	private void saveStreamToLocal(String imgUrl,InputStream inputStream,String fileDir)throws IOException{
		if(YokaUtil.checkStr(imgUrl)){
			String imgName = imgUrl.substring(imgUrl.lastIndexOf("/"));
			File file = new File(fileDir);
			if(!file.exists ()){
				file.mkdirs();
			}
			String localImgPath = file.getPath()+"/"+imgName;
			File imgFile = new File (localImgPath);
			if(!imgFile.exists()){
				imgFile.createNewFile();
			}
			byte[] byteData = YokaUtil.readStream(inputStream);
			FileOutputStream fos = new FileOutputStream(imgFile);
			fos.write(byteData, 0, byteData.length);
		}
	}
	
	private Image saveBitmapToLocal(Image img,Bitmap bitmap,String channelKey,File cachDir)throws IOException{
		Image image = null ;
		// Returns null when either argument is null, e.g. content that did not decode.
		if(bitmap==null||img==null){
			return image;
		}
		String netImgUrl = img.netUrl;
		int id = img.id;
		String imgName = netImgUrl.substring(netImgUrl.lastIndexOf("/"));
		String channelCachDirPath = cachDir.getPath()+"/"+channelKey;
		File channelCachDir = new File(channelCachDirPath);
		if(!channelCachDir.exists()){
			channelCachDir.mkdirs();
		}
		String fileimgPath = channelCachDir.getPath()+"/"+imgName;
		File imgFile = new File(fileimgPath);
		image = new Image() ;
		image.id = id ;
		Log.d("tester", "saveBitmapToLocal()=================imgFile.exists() is "+imgFile.exists()+",fileimgPath is "+fileimgPath+",netImgUrl is "+netImgUrl);
		// An existing file of the same name is reused without rewriting, so within a channel,
		// articles whose image URLs end in the same name share one file.
		if(imgFile.exists()){
			String localPath = Uri.fromFile(imgFile).toString();
			image.localUrl = localPath ;
			Log.d("tester", "saveBitmapToLocal()==image.id is "+image.id+",image.localUrl is "+localPath);
			return image;
		}
		FileOutputStream fileOutputStream = new FileOutputStream (imgFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		String localPath2 = Uri.fromFile(imgFile).toString();
		image.localUrl = localPath2 ;
		Log.d("tester", "saveBitmapToLocal()==localPath2 is "+localPath2);
		return image;
	}
	
	private Handler mHandler;

	public void upDateUI(){
		 Timer timer = new Timer(); 
    	 timer.schedule(new TimerTask() { 
            public void run() { 
            Message message = new Message();
         } 
    	 }, 0, 1000); 
	}
	
	public void deleteCachDatas() {
		// Does nothing while YokaConfig.isDownloading is true, so neither rows nor images are
		// removed during a download.
		if(!YokaConfig.isDownloading){
			deleteDatas();
			deleteImgs();
		}
	}

	private void deleteImgs() {
		//得到根目录下的文件
		String fileCachPath = YokaUtil.getStoragePath(YokaConfig.cachImgDir);
		//删除java中的文件时先删除根目录下的文件
		File file = new File(fileCachPath);
		//删除根目录下的文件时从根目录下面依次删除文件
		deleteImgDatas(file);
		
		deleteImgUrls();
	}

	/**
	 * Recurses into subdirectories and deletes only regular files, so the folder tree under the
	 * cache root stays in place; a path that is not a directory is deleted directly.
	 */
	private void deleteImgDatas(File file) {
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for (int i=0;i<files.length;i++) {
				if(files[i].isDirectory()){
					deleteImgDatas(files[i]);
				}else{
					files[i].delete();
				}
			}
		}else{
			file.delete();
		}
		
	}

	private void deleteImgUrls() {
	}

	private void deleteDatas() {
		mLocalCachDataService.deleteChannelDatas();
	}
	
	/**
	 * Tracks one image through download: id and netUrl come from the article, and localUrl is set
	 * once the file is saved.
	 */
	private static class Image {
		//图片的id
		public int id ;
		//图片的网络地址
		public String netUrl; 
		//图片的本地地址
		public String localUrl;
	}
}
