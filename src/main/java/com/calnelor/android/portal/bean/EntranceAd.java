/*
 * Launch ad record: id, picture address, tracking addresses, type code, start and end times as
 * text, and a link address. Parsing and comparing the times is left to the caller. It is
 * Serializable, and so is the Adurl it holds.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 启动广告
 */
public class EntranceAd implements Serializable {

	private int id;
	private String phourl;
	private Adurl adurl;
	/** 广告类型 "1","2","3" */
	private String ptype;
	/** yyyy-MM-dd HH:mm:ss */
	private String etime;
	private String btime;
	private String linkurl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPhourl() {
		return phourl;
	}
	public void setPhourl(String phourl) {
		this.phourl = phourl;
	}
	public Adurl getAdurl() {
		return adurl;
	}
	public void setAdurl(Adurl adurl) {
		this.adurl = adurl;
	}
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getBtime() {
		return btime;
	}
	public void setBtime(String btime) {
		this.btime = btime;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
