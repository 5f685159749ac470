// Stand-in for com.xt.inter.SinaWeiboExpandListener, a Sina Weibo login helper's listener: an
// authorisation listener that can also be asked to open the login page.
package com.xt.inter;

import com.weibo.net.WeiboDialogListener;

public interface SinaWeiboExpandListener extends WeiboDialogListener {

	void startLoginPageActivity(SinaWeiboBean swBean);
}
