// Stand-in for com.xt.inter.SinaWeiboBean, a Sina Weibo login helper's bean: what the login page
// is opened with, handed over as an Intent extra.
package com.xt.inter;

import java.io.Serializable;

public class SinaWeiboBean implements Serializable {

	private final String url;
	private final String redirectUrl;

	public SinaWeiboBean(String url, String redirectUrl) {
		this.url = url;
		this.redirectUrl = redirectUrl;
	}

	/** The authorisation page to show. */
	public String getUrl() {
		return url;
	}

	/** The address the page goes to when it ends; the answer's values come with it. */
	public String getRedirectUrl() {
		return redirectUrl;
	}
}
