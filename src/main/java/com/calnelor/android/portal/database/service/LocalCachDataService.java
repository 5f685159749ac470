/*
 * Caches channel article lists in the SQLite table CHANNEL_DATA, one row per article tagged with a
 * channelID column. saveChannelData writes the rows, getChannelData rebuilds Data objects for one
 * channel, and deleteChannelDatas drops the whole table. Both read paths first ask IsExistTable,
 * which looks in sqlite_master. So after a drop they return null or false instead of querying a
 * table that is gone. One readable and one writable handle are opened in the constructor and
 * shared by every query and write.
 */
package com.calnelor.android.portal.database.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.database.DatabaseHelper;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;

public class LocalCachDataService {

	private DatabaseHelper mDatabaseHelper;
	private Context mContext;
	private SQLiteDatabase readableDB;
    private SQLiteDatabase writableDB;
    
    /**
     * Both handles come from the DatabaseHelper singleton and stay open for the life of this
     * object; no method here closes them.
     */
    public LocalCachDataService(Context context) {
		mContext=context;
		mDatabaseHelper = DatabaseHelper.getInstance(mContext);
		readableDB = mDatabaseHelper.getReadableDatabase();
		writableDB =mDatabaseHelper.getWritableDatabase();
	}
    /**
     * 保存频道列表数据
     * @param list
     * @param channelID
     */
    public void saveChannelData(ArrayList<Data> list,String channelID){
    	//没有数据  不缓存
		if(list!=null&&list.size()>0){
			// One ContentValues is reused for every row, so channelID, put once before the loop,
			// goes into every inserted row; every other column is put again for each row.
			ContentValues c = new ContentValues();
	    	c.put("channelID", channelID);
	    	for (Data data:list) {
		    	c.put("_ID", data.getId());
		    	c.put("title", data.getTitle());
		    	c.put("url", data.getUrl());
		    	c.put("createTime", data.getCreateTime());
		    	
		    	c.put("shortTitle", data.getShortTitle());
		    	c.put("source", data.getSource());
		    	c.put("tags", data.getTags());
		    	c.put("image", data.getImage());
		    	c.put("majorCate", data.getMajorCate());
		    	c.put("srcType", data.getSrcType());
		    	// When YokaUtil.checkStr rejects the URL, the column is set to SQL NULL
		    	// explicitly, because the ContentValues is reused and skipping the put would carry
		    	// the previous row's URL into this row.
		    	if(YokaUtil.checkStr(data.getFocalImageUrl()))
		    		c.put("focalImageUrl", data.getFocalImageUrl());
		    	else
		    		c.putNull("focalImageUrl");
		    	c.put("loveCount", data.getLoveCount());
		    	// Each item is written by its own insert call, with no transaction around the
		    	// loop.
		    	writableDB.insert("CHANNEL_DATA", null, c);
			}
		}
    }
    /**
     * 
     * @param list
     * @param channelID
     */
    public void saveChannelDetailsData(ArrayList<Page> list,String channelID){
    	//没有数据  不缓存
		if(list!=null&&list.size()>0){
	    	for (int i=0;i<list.size();i++) {
		    	String content = list.get(i).getContent();
		    	String img = list.get(i).getPic();
			}
		}
    }
	
    /**
     * read the channel data from db
     * @param channelID
     * @return
     */
    public ArrayList<Data> getChannelData(String channelID){
    	// Returns null for a channelID rejected by checkStr, a missing table or a null cursor;
    	// otherwise returns a list, which is empty when the channel has no rows.
    	ArrayList<Data> list = null;
    	if(!YokaUtil.checkStr(channelID)){
			return null;
		}
    	if(!IsExistTable("CHANNEL_DATA"))
			return null;
    	Cursor c= readableDB.query("CHANNEL_DATA",
    			null,"channelID=?",
    			new String[]{channelID}, null, null, null);
    	if(c!=null)
    		list=new ArrayList<Data>();
    	else
    		return null;
    	// Columns are looked up by name on every row, so the mapping does not depend on the
    	// table's column order; _ID and loveCount are read as int, the rest as strings, and
    	// focalImageUrl comes back null when it was saved as NULL.
    	while (c.moveToNext()) {
    		
    		Data dataInfo = new Data();
    		int id =c.getInt(c.getColumnIndex("_ID"));
    		String title=c.getString(c.getColumnIndex("title"));
    		String url =c.getString(c.getColumnIndex("url"));
    		String createTime = c.getString(c.getColumnIndex("createTime"));
    		
    		String shorttitle =c.getString(c.getColumnIndex("shortTitle"));
    		String source=c.getString(c.getColumnIndex("source"));
    		String tags =c.getString(c.getColumnIndex("tags"));
    		String image = c.getString(c.getColumnIndex("image"));
    		
    		String majorCate=c.getString(c.getColumnIndex("majorCate"));
    		String srcType =c.getString(c.getColumnIndex("srcType"));
    		String focalImageUrl = c.getString(c.getColumnIndex("focalImageUrl"));
    		int lovecount = c.getInt(c.getColumnIndex("loveCount"));
    		
    		dataInfo.setId(id);
    		dataInfo.setTitle(title);
    		dataInfo.setUrl(url);
    		dataInfo.setCreateTime(createTime);
    		
    		dataInfo.setShortTitle(shorttitle);
    		dataInfo.setSource(source);
    		dataInfo.setTags(tags);
    		dataInfo.setImage(image);
    		
    		dataInfo.setMajorCate(majorCate);
    		dataInfo.setSrcType(srcType);
    		dataInfo.setFocalImageUrl(focalImageUrl);
    		dataInfo.setLoveCount(lovecount);
    		
    		list.add(dataInfo);
		}
    	c.close();
    	return list;
    }
    
    /**
     * delete all channel data from db
     */
    public void deleteChannelDatas(){
    	// Dropping the table removes the rows of every channel, not just one; afterwards
    	// IsExistTable reports false, so getChannelData returns null and isExistData returns
    	// false.
    	writableDB.execSQL("DROP TABLE IF EXISTS CHANNEL_DATA");
    }
    
    /**
     * 判断是否有缓存数据
     * @return
     */
    public boolean isExistData(){
    	//判断表是否存在
    	if(!IsExistTable("CHANNEL_DATA"))
    		return false;
    	// With no configured interface parameters, an existing table alone counts as cached data.
    	if(YokaConfig.interfaceParams.length==0)
    		return true;
    	// Only the first configured channel id is checked; with interfaceParams {"12", "34"} the
    	// answer depends solely on rows whose channelID is "12".
    	String channelid = YokaConfig.interfaceParams[0];
    	ArrayList<Data> list = getChannelData(channelid);
    	if(list.size()>0) return true;
    	return false;
    }
    
    /**
     * 检查表是否存在
     * @param tableName
     * @return
     */
    public boolean IsExistTable(String tableName){
    	Cursor cursor = null;
    	boolean isExist = false;
    	if(!YokaUtil.checkStr(tableName)) return isExist;
    	try{
    		// sqlite_master holds one row per schema object, so a count above zero means a table
    		// of that name exists; the name is trimmed and bound as a parameter, so " CHANNEL_DATA
    		// " matches CHANNEL_DATA.
    		String sql ="select count(*) as c from Sqlite_master" +
    				" where type ='table' and name =? ";
    		cursor = readableDB.rawQuery(sql, new String[]{tableName.trim()});
    		if (cursor.moveToNext())
    		{
    			int count = cursor.getInt(0);
    			
    			if (count > 0)
    			{
    				isExist = true;
    			}
    		}
    		
    	}catch(Exception e){
    		/**query failed, return false*/
    		e.printStackTrace();
    	}
    	finally{
    		// The cursor is closed even when the query threw, and any exception leaves isExist
    		// false.
    		if (cursor != null)
    		{
    			cursor.close();
    		}
    	}
    	return isExist;
    }
}
