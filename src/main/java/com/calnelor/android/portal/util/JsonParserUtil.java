/*
 * Turns server JSON responses into the app's bean objects. Each public parser first looks up a
 * "Contents" object. The two list parsers treat a missing one as empty and fall back to defaults,
 * while parseData and parseArticleRelative return null instead. Both list parsers hand the "Data"
 * array to parseListData, which builds one Data per element. parseData reads one article's fields
 * from Contents itself and its pages from "Data", and parseArticleRelative fills up to three
 * related-content lists.
 */
package com.calnelor.android.portal.util;

import android.text.TextUtils;

import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.ArticleRelativeNews;
import com.calnelor.android.portal.bean.ArticleRelativeSpecialTopic;
import com.calnelor.android.portal.bean.BaseArticleRelative;
import com.calnelor.android.portal.bean.Contents;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.bean.TopicContents;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and only reads the JSONObject passed in.
 */
public class JsonParserUtil {

	/**
	 * 获取数据
	 * @param jsonObject
	 */
	public static Contents parseJsonData(JSONObject jsonObject) {
		Contents dataContens = new Contents();
		JSONObject contentsObject = jsonObject.optJSONObject("Contents");
		// A missing "Contents" becomes an empty object, so every field falls to its default:
		// TotalCount -1, ShowTimeFirst 2.0, ShowTimeOther 3.0, and a null data list because
		// parseListData gets a null array.
		if (contentsObject == null) {
			contentsObject = new JSONObject();
		}
		int totalCount = contentsObject.optInt("TotalCount", -1);
		dataContens.setTotalCount(totalCount);
		double showTimeFirst = contentsObject.optDouble("ShowTimeFirst", 2.0);
		double showTimeOther = contentsObject.optDouble("ShowTimeOther", 3.0);
		JSONArray dataArray = contentsObject.optJSONArray("Data");
		dataContens.setData(parseListData(dataArray));
		dataContens.showTimeFirst=showTimeFirst;
		dataContens.showTimeOther=showTimeOther;
		return dataContens;
	}
	/**
	 * 获取数据
	 * @param jsonObject
	 */
	public static TopicContents parseTopicJsonData(JSONObject jsonObject) {
		TopicContents dataContens = new TopicContents();
		JSONObject contentsObject = jsonObject.optJSONObject("Contents");
		// This is the same empty-object fallback as parseJsonData; Height and Width then read 0,
		// since optInt without a default yields 0 for absent keys.
		if (contentsObject == null) {
			contentsObject = new JSONObject();
		}
		int totalCount = contentsObject.optInt("TotalCount", -1);
		dataContens.totalCount=(totalCount);
		JSONArray dataArray = contentsObject.optJSONArray("Data");
		dataContens.data=(parseListData(dataArray));
		dataContens.height=(contentsObject.optInt("Height"));
		dataContens.width=(contentsObject.optInt("Width"));
		// optString without a fallback gives an empty string, not null, when "Image" is absent.
		dataContens.image = contentsObject.optString("Image");
		return dataContens;
	}

	/**
	 * 获取data对象
	 * @param dataArray json数组
	 */
	private static ArrayList<Data> parseListData(JSONArray dataArray){
		ArrayList<Data> dataList = null;
		if(dataArray!=null){
			dataList = new ArrayList<Data>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonObject = dataArray.optJSONObject(i);
				// Keys read with a null fallback leave the matching Data field null when absent.
				// Keys read without one give "" for strings and 0 for ints, and ID falls back to
				// -1.
				int id = jsonObject.optInt("ID", -1);
				String title = jsonObject.optString("Title", null);
				String url = jsonObject.optString("ShareUrl", null);
				String createTime = jsonObject.optString("CreationTime", null);
				String shortTitle = jsonObject.optString("Title", null);
				String source = jsonObject.optString("Source", null);
				String tags = jsonObject.optString("Tags", null);
				String image = jsonObject.optString("Image", null);
				String summary = jsonObject.optString("Summary", null);
				// StringUtils.trim strips surrounding whitespace from the image URL and passes
				// null through unchanged, so a missing "Image" stays null.
				image = StringUtils.trim(image);
				String majorCate = jsonObject.optString("MajorCate", null);
				String srcType = jsonObject.optString("Src_type", null);
				String focalImageUrl = jsonObject.optString("FocusImgUrl", null);
				String spreadurl = jsonObject.optString("SpreadUrl");
				String articleTime = jsonObject.optString("ArticleTime");
				int signtype = jsonObject.optInt("SignType");
				int showType = jsonObject.optInt("ShowType");
				int transferType = jsonObject.optInt("TransferType");
				int specialTopicID = jsonObject.optInt("SpecialTopicID");
				int likercount = jsonObject.optInt("LikerCount");
				String bgurl = jsonObject.optString("BgUrl");
				String zhhurl = jsonObject.optString("ZhhUrl");
				String msurl = jsonObject.optString("MSUrl");
				String cfurl = jsonObject.optString("CFUrl");
				int acticletype = jsonObject.optInt("ArticleType");
				String convesionUrl = jsonObject.optString("ConvesionUrl");
				String cnurl = jsonObject.optString("CNUrl");
				JSONArray imgarray = jsonObject.optJSONArray("ImgCollections");
				String[] imgCollections=null;
				// imgCollections stays null both when "ImgCollections" is missing and when it is
				// an empty array. Otherwise each element is read with optString, so
				// ["a.jpg","b.jpg"] becomes a two-element String array.
				if(imgarray!=null&&imgarray.length()>0){
					imgCollections=new String[imgarray.length()];
					for (int j = 0; j < imgarray.length(); j++) {
						imgCollections[j]=imgarray.optString(j);
					}
				}
				Data data = new Data();
				data.setId(id);
				data.setTitle(title);
				data.setUrl(url);
				data.setCreateTime(createTime);
				data.setShortTitle(shortTitle);
				data.setSource(source);
				data.setTags(tags);
				data.setImage(image);
				data.setMajorCate(majorCate);
				data.setSrcType(srcType);
				data.setFocalImageUrl(focalImageUrl);
				data.signType=signtype;
				data.showType=showType;
				data.transferType=transferType;
				data.imgCollections=imgCollections;
				data.specialTopicID=specialTopicID;
				data.summary=summary;
				data.bgUrl=bgurl;
				data.zhhUrl=zhhurl;
				data.msUrl=msurl;
				data.cFUrl=cfurl;
				data.articleType=acticletype;
				data.setLoveCount(likercount);
				data.spreadurl = spreadurl;
				data.cnurl = cnurl;
				data.articleTime = articleTime;
				data.convesionUrl=convesionUrl;
				dataList.add(data);
			}
		}
		
		return dataList;
	}

	/**
	 * json转data对象
	 * 
	 * @param responseJson
	 */
	public static Data parseData(JSONObject responseJson) {
		JSONObject cj = responseJson.optJSONObject("Contents");
		if (cj == null) {
			return null;
		}

		JSONArray dataJSON = cj.optJSONArray("Data");
		if (dataJSON == null) {
			return null;
		}

		Data data = new Data();

		int id = cj.optInt("ID", -1);
		String title = cj.optString("Title", null);
		String url = cj.optString("ShareUrl", null);
		String createTime = cj.optString("CreationTime", null);
		String shortTitle = cj.optString("Title", null);
		String source = cj.optString("Source", null);
		String tags = cj.optString("Tags", null);
		String image = cj.optString("Image", null);
		image = StringUtils.trim(image);
		String majorCate = cj.optString("MajorCate", null);
		String srcType = cj.optString("Src_type", null);
		String focalImageUrl = cj.optString("FocusImgUrl", null);
		// LikerCount defaults to -1 here, unlike the 0 that parseListData gets from optInt without
		// a default; the same value is also copied into collectdata.
		int loveCount = cj.optInt("LikerCount", -1);
		String articleTime = cj.optString("ArticleTime");
		String dsurl = cj.optString("DSUrl");
		String dcurl = cj.optString("DCUrl");
		String spreadurl = cj.optString("SpreadUrl");
		String voteurl = cj.optString("VoteUrl", null);
		int articletype = cj.optInt("ArticleType", -1);
		data.setId(id);
		data.setTitle(title);
		data.setUrl(url);
		data.setCreateTime(createTime);
		data.setShortTitle(shortTitle);
		data.setSource(source);
		data.setTags(tags);
		data.setImage(image);
		data.setMajorCate(majorCate);
		data.setSrcType(srcType);
		data.spreadurl=spreadurl;
		data.setFocalImageUrl(focalImageUrl);
		data.setLoveCount(loveCount);
		data.voteUrl=voteurl;
		data.articleType=(articletype);
		data.articleTime = (articleTime);
		data.dsurl = dsurl;
		data.dcurl = dcurl;
		// The optional "ArticleInfo" object builds a second Data stored as collectdata. This block
		// must run after the setters above, because title, id, article type, creation time and
		// article time are copied from the outer data rather than re-read.
		JSONObject co = cj.optJSONObject("ArticleInfo");
		if(co!=null){
			JSONArray imgarray = co.optJSONArray("ImgCollections");
			String[] imgCollections=null;
			if(imgarray!=null&&imgarray.length()>0){
				imgCollections=new String[imgarray.length()];
				for (int j = 0; j < imgarray.length(); j++) {
					imgCollections[j]=imgarray.optString(j);
				}
			}
			int signtype = co.optInt("SignType");
			int showType = co.optInt("ShowType");
			int transferType = co.optInt("TransferType");
			int specialTopicID = co.optInt("SpecialTopicID");
			String bgurl = co.optString("BgUrl");
			String zhhurl = co.optString("ZhhUrl");
			String image1 = co.optString("Image", null);
				image1 = StringUtils.trim(image1);
			String summary = co.optString("Summary", null);
			Data codata = new Data();
			codata.signType=(signtype);
			codata.showType=(showType);
			codata.transferType=(transferType);
			codata.imgCollections=(imgCollections);
			codata.specialTopicID=(specialTopicID);
			codata.summary=(summary);
			codata.setImage(image1);
			codata.bgUrl=(bgurl);
			codata.zhhUrl=(zhhurl);
			codata.setLoveCount(loveCount);
			codata.setTitle(data.getTitle());
			codata.setId(data.getId());
			codata.articleType = data.articleType ;
			codata.setCreateTime(data.getCreateTime());
			codata.articleTime = data.articleTime ;
			data.collectdata = codata;
		}
		// Pages keep array order; the value read from "Number" is stored but not used to sort.
		ArrayList<Page> pageList = new ArrayList<Page>();
		for (int i = 0; i < dataJSON.length(); i++) {
			JSONObject pageJSON = dataJSON.optJSONObject(i);
			int number = pageJSON.optInt("Number", -1);
			String pic = pageJSON.optString("Pic", null);
			String content = pageJSON.optString("Content", null);
			int width = pageJSON.optInt("Width", -1);
			int height = pageJSON.optInt("Height", -1);
			Page page = new Page();
			page.setNumber(number);
			page.setPic(pic);
			page.setContent(content);
			page.setWidth(width);
			page.setHeight(height);
			// Pages whose Content is null or empty are dropped: given three entries where two have
			// empty Content, pageList holds one page.
			if(!TextUtils.isEmpty(content)){
				pageList.add(page);
			}
		}
		// An article with no usable page is treated as absent, so callers get the same null as for
		// missing Contents.
		if(pageList.size()==0){
			return null;
		} else {
			data.setPages(pageList);
		}
		return data;
	}

	 /**
	  * Returns null only when "Contents" is missing. Each of RelativeCategory, RelativeNews and
	  * RelativeSpecialTopic fills its list only when present and non-empty; otherwise that field
	  * of the assembly is left unassigned.
	  */
	 public static ArticleRelativeAssembly parseArticleRelative(JSONObject jsonObject){
		 JSONObject relativeJson = jsonObject.optJSONObject("Contents");
		 if (relativeJson == null) {
				return null;
			}
		 ArticleRelativeAssembly data = new ArticleRelativeAssembly();
		 JSONArray relativeCategory= relativeJson.optJSONArray("RelativeCategory");
		 if(relativeCategory!=null&&relativeCategory.length()>0){
			 BaseArticleRelative ar = null ;
			 JSONObject ob = null;
			 data.baseArticleRelative=new ArrayList<BaseArticleRelative>();
			 for (int i = 0; i < relativeCategory.length(); i++) {
				 ar = new BaseArticleRelative();
				 ob = relativeCategory.optJSONObject(i);
				 // Fields are read without fallbacks, so an absent key yields 0 or an empty
				 // string.
				 ar.id=ob.optInt("ID");
				 ar.title=ob.optString("Title");
				 ar.image=ob.optString("Image");
				data.baseArticleRelative.add(ar);
			}
		 }
		 JSONArray relativeNews = relativeJson.optJSONArray("RelativeNews");
		 if(relativeNews!=null&&relativeNews.length()>0){
			 ArticleRelativeNews ar = null ;
			 JSONObject ob = null;
			 data.articleRelativeNews=new ArrayList<ArticleRelativeNews>();
			 for (int i = 0; i < relativeNews.length(); i++) {
				 ar = new ArticleRelativeNews();
				 ob = relativeNews.optJSONObject(i);
				 ar.id=ob.optInt("ID");
				 ar.title=ob.optString("Title");
				 ar.image=ob.optString("Image");
				 ar.summary=ob.optString("Summary");
				 ar.aticletime=(ob.optString("CreationTime"));
				 ar.showType=ob.optInt("ShowType");
				 ar.signType=ob.optInt("SignType");
				 ar.transferType=ob.optInt("TransferType");
				 ar.love_count=ob.optInt("LikerCount");
				 ar.aticletime=ob.optString("ArticleTime");
				 data.articleRelativeNews.add(ar);
			}
		 }
		 JSONArray relativeSpecialTopic = relativeJson.optJSONArray("RelativeSpecialTopic");
		 if(relativeSpecialTopic!=null&&relativeSpecialTopic.length()>0){
			 ArticleRelativeSpecialTopic ar = null ;
			 JSONObject ob = null;
			 data.articleRelativeSpecialTopic=new ArrayList<ArticleRelativeSpecialTopic>();
			 for (int i = 0; i < relativeSpecialTopic.length(); i++) {
				 ar = new ArticleRelativeSpecialTopic();
				 ob = relativeSpecialTopic.optJSONObject(i);
				 ar.id=ob.optInt("ID");
				 ar.title=ob.optString("Title");
				 ar.image=ob.optString("Image");
				 ar.width=ob.optInt("Width");
				 ar.height=ob.optInt("Height");
				 ar.contents=ob.optString("Contents");
				data.articleRelativeSpecialTopic.add(ar);
			}
		 }
		 return data;
	 }

}
