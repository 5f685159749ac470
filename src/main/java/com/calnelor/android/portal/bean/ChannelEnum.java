/*
 * Seven channels, each with a numeric id; declaration order does not follow id order.
 */
package com.calnelor.android.portal.bean;

public enum ChannelEnum {

	ELITE(12),
	TRENDS(2),
	BEAUTY(1),
	STAR(6),
	MAN(13),
	LIFE(3),
	LUXURY(9);
	public int id;
	ChannelEnum(int id){
		this.id = id;
	}
}
