/*
 * One article as used by lists, detail pages and favourites. The core properties are private
 * fields with getters and setters; type codes, links and extras are public fields; the article's
 * pages come as a Page list. Being Serializable, it can be put in intents and bundles together
 * with its pages and the nested collectdata, which is serialized with it.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文章（列表项）的实体
 */
public class Data implements Serializable {

	/** 文章ID，收藏库按此字段名查询 */
	private int id;
	private String title;
	/** 分享地址 */
	private String url;
	private String createTime;
	private String shortTitle;
	private String source;
	private String tags;
	private String image;
	private String majorCate;
	private String srcType;
	private String focalImageUrl;
	private int loveCount;
	/** 文章的分页 */
	private ArrayList<Page> pages;

	public int signType; // 标签类别
	public int showType; // 展示类型 0为普通，1为图集， 2为画报
	public int transferType;
	public String[] imgCollections;
	public int specialTopicID;
	public String summary;
	public String bgUrl;
	public String zhhUrl;
	public String msUrl;
	public String cFUrl;
	public int articleType; // 文章的类型
	public String spreadurl;
	public String cnurl;
	public String articleTime;
	public String convesionUrl;
	public String voteUrl;
	public String dsurl;
	public String dcurl;
	/** 收藏用的数据 */
	public Data collectdata;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getShortTitle() {
		return shortTitle;
	}
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getMajorCate() {
		return majorCate;
	}
	public void setMajorCate(String majorCate) {
		this.majorCate = majorCate;
	}
	public String getSrcType() {
		return srcType;
	}
	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}
	public String getFocalImageUrl() {
		return focalImageUrl;
	}
	public void setFocalImageUrl(String focalImageUrl) {
		this.focalImageUrl = focalImageUrl;
	}
	public int getLoveCount() {
		return loveCount;
	}
	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}
	/**
	 * Returns the stored list itself, not a copy; it is null after clear().
	 */
	public ArrayList<Page> getPages() {
		return pages;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show here.
	 */
	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}

	/**
	 * 释放内存：放开分页内容
	 */
	public void clear() {
		// Only the pages are dropped; every other field, collectdata included, stays.
		pages = null;
	}
}
