/*
 * Shared id, title and image of related-article entries; subclasses inherit Serializable from
 * here.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

public class BaseArticleRelative implements Serializable {
	public int id;
	public String title;
	public String image;
}
