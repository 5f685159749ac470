/*
 * Groups an article's related news, special topics and base entries into three lists, each null
 * until assigned.
 */
package com.calnelor.android.portal.bean;

import java.util.ArrayList;

public class ArticleRelativeAssembly {
	public ArrayList<ArticleRelativeNews> articleRelativeNews;
	public ArrayList<ArticleRelativeSpecialTopic> articleRelativeSpecialTopic;
	public ArrayList<BaseArticleRelative> baseArticleRelative;

}
