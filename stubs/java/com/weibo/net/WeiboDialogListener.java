// Stand-in for the Sina Weibo SDK's com.weibo.net.WeiboDialogListener: hears how an authorisation
// ended.
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/** values holds "access_token", "expires_in" (seconds) and "uid". */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
