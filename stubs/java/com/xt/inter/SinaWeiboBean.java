// Stand-in for com.xt.inter.SinaWeiboBean, a Sina Weibo login helper's bean: what the login page
// is opened with, handed over as an Intent extra.
package com.xt.inter;

import java.io.Serializable;

public class SinaWeiboBean implements Serializable {
}
