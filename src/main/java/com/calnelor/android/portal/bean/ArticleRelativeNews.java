package com.calnelor.android.portal.bean;

public class ArticleRelativeNews extends BaseArticleRelative{
	public int love_count ;
	public int signType ; // 标签类别 0 为没有标签，1, 热点；2，独家
	public String summary ;
	public String aticletime ;
	public int showType; // 展示类型  0为普通，1为图集， 2为画报，3为专题
	public int transferType;// 转载类型，1 原创，2 转载
	/**
	 * This defaults to ZIXUN (1) when not assigned.
	 */
	public int articleType = ArticleType.ZIXUN.value;// 文章的类型

}
