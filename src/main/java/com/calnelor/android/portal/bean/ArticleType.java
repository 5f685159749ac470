/*
 * Three article kinds with integer codes 1, 2 and 3; Data.articleType is compared against value.
 */
package com.calnelor.android.portal.bean;

public enum ArticleType {

	ZIXUN(1),
	YIGNGUANG(2),
	RUANWEN(3);
	public int value;
	private ArticleType(int value){
		this.value = value;
	}
	
}
