/*
 * Models a report submission result as a State with a code and message plus a ViewContent.
 * ViewContent holds a total count and a list of ViewData entries. Every ViewData value, sizes and
 * counts included, is kept as a string, so callers parse numbers themselves.
 */
package com.calnelor.android.portal.bean;

import java.util.List;

/**
 * 封装上报提交结果的参数
 */
public class ViewItem {


	//上报提交结果
	private State State;
		
	/**
	 * The field shares its name with the State type; Java tells them apart by context.
	 */
	public State getState() {
		return State;
	}


	public void setState(State state) {
		State = state;
	}
	
	public ViewContent getContents() {
		return Contents;
	}

	public void setContents(ViewContent contents) {
		Contents = contents;
	}

	/**
	 * Declared after its accessors; null until setContents is called.
	 */
	private ViewContent Contents;


	/**
	 * Non-static and package-private, so an instance needs an enclosing ViewItem and code outside
	 * this package cannot name the type.
	 */
	class State {
		private int Code;

		private String Msg;
		
		public int getCode() {
			return Code;
		}

		public void setCode(int code) {
			Code = code;
		}

		public String getMsg() {
			return Msg;
		}

		public void setMsg(String msg) {
			Msg = msg;
		}

	}

	/**
	 * Non-static, so it is created through an enclosing ViewItem instance, as in item.new
	 * ViewContent().
	 */
	public class ViewContent {
		private List<ViewData> Data;

		/**
		 * Kept as text; callers must parse it to count.
		 */
		private String TotalCount;

		public String getTotalCount() {
			return TotalCount;
		}

		public void setTotalCount(String totalCount) {
			TotalCount = totalCount;
		}

		public List<ViewData> getData() {
			return Data;
		}

		public void setData(List<ViewData> data) {
			Data = data;
		}
	}
	
	/**
	 * Non-static like the other nested types, so each instance is tied to an enclosing ViewItem.
	 */
	public class ViewData {
		private String Id;

		private String Title;

		private String ShortTitle;

		public String getShortTitle() {
			return ShortTitle;
		}

		public void setShortTitle(String shortTitle) {
			ShortTitle = shortTitle;
		}

		private String ArticleTime;
		
		private String Image;
		
		private String ImgWidth;
		
		private String ImgHeight;
		
		private String LikerCount;
		
		
		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getArticleTime() {
			return ArticleTime;
		}

		public void setArticleTime(String articleTime) {
			ArticleTime = articleTime;
		}

		public String getImage() {
			return Image;
		}

		public void setImage(String image) {
			Image = image;
		}

		public String getImgWidth() {
			return ImgWidth;
		}

		public void setImgWidth(String imgWidth) {
			ImgWidth = imgWidth;
		}

		public String getImgHeight() {
			return ImgHeight;
		}

		public void setImgHeight(String imgHeight) {
			ImgHeight = imgHeight;
		}

		public String getLikerCount() {
			return LikerCount;
		}

		public void setLikerCount(String likerCount) {
			LikerCount = likerCount;
		}

		/**
		 * Prints all eight fields, showing "null" for unset ones.
		 */
		@Override
		public String toString() {
			return "ViewData [Id=" + Id + ", Title=" + Title + ", ShortTitle="
					+ ShortTitle + ", ArticleTime=" + ArticleTime + ", Image="
					+ Image + ", ImgWidth=" + ImgWidth + ", ImgHeight="
					+ ImgHeight + ", LikerCount=" + LikerCount + "]";
		}
		
		
	}

}
