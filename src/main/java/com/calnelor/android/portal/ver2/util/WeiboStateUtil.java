package com.calnelor.android.portal.ver2.util;

import android.content.Context;
import android.text.TextUtils;

public class WeiboStateUtil {

    /** The value to get key of type which share is from */
    public static final int PLATFORM_TYPE_SINA_WEIBO = 1;

    /** The value to get friend for result */
    public static final int RETURN_FRIEND_FOR_RESULT = 601;

    /**
     * True only while a non-empty token is inside its expiry window. Any exception, such as an
     * unparsable expiry, reads as false.
     */
    public static boolean getSinaWeiboState(Context ctx){
        boolean result = false;
        try{
            SinaWeiboUtil weibo = SinaWeiboUtil.getInstance(ctx);
            String token = weibo.getEffectiveSinaToken();
            if(!TextUtils.isEmpty(token)){
                result=true;
            }
        }catch(Exception e){
        }
        return result;
    }
}
