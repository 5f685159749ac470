/*
 * Holds common header values as private strings with plain getters and setters. The Javadoc on
 * each field names what it carries. No value is checked or derived, so callers fill each one.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 公共信息头
 */
public class Header implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized headers readable across builds while the fields
	 * stay unchanged.
	 */
	private static final long serialVersionUID = 5108480122669517916L;
	/**渠道*/
	private String hc;
	/**手机型号*/
	private String hmd;
	/**屏幕分辨率*/
	private String hsz;
	/**软件版本*/
	private String hv;
	/**操作系统版本*/
	private String hsv;
	/**当前时刻的UUID*/
	private String hu;
	/**Android ID*/
	private String ha;
	/**MAC地址*/
	private String ham;
	/**手机的imei*/
	private String hi;
	
	
	
	public String getHc() {
		return hc;
	}
	public void setHc(String hc) {
		this.hc = hc;
	}
	public String getHmd() {
		return hmd;
	}
	public void setHmd(String hmd) {
		this.hmd = hmd;
	}
	public String getHsz() {
		return hsz;
	}
	public void setHsz(String hsz) {
		this.hsz = hsz;
	}
	public String getHv() {
		return hv;
	}
	public void setHv(String hv) {
		this.hv = hv;
	}
	public String getHsv() {
		return hsv;
	}
	public void setHsv(String hsv) {
		this.hsv = hsv;
	}
	public String getHu() {
		return hu;
	}
	public void setHu(String hu) {
		this.hu = hu;
	}
	public String getHa() {
		return ha;
	}
	public void setHa(String ha) {
		this.ha = ha;
	}
	public String getHam() {
		return ham;
	}
	public void setHam(String ham) {
		this.ham = ham;
	}
	public String getHi() {
		return hi;
	}
	public void setHi(String hi) {
		this.hi = hi;
	}
	
}
