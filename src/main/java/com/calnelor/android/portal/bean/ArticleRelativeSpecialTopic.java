/*
 * Adds a description and cover width and height to the base related-item id, title and image.
 */
package com.calnelor.android.portal.bean;

public class ArticleRelativeSpecialTopic extends BaseArticleRelative{
	public String	 contents ;	// 专题图集描述
	public int width ;	//专题图集封面宽度
	public int height ;	//专题图集封面高度

}
