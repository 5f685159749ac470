/*
 * Runs every minute from PushManager's repeating alarm. It checks whether PushService has recorded
 * a wake time within the last push cycle plus one minute of slack, and if not, calls
 * PushUtil.activePushService. With a 5-minute cycle the limit is 300000 + 60000 = 360000 ms, so a
 * last wake 400000 ms ago triggers the call and one 200000 ms ago does not.
 */
package com.calnelor.android.portal.ver2.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.PushUtil;

/**
 * 监视PushService的IntentService
 *
 */
public class PushServiceMonitor extends IntentService {

    private static final String TAG = "PushServiceMonitor";
    
    public PushServiceMonitor() {
        super("PushServiceMonitor");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        YokaLog.w(TAG, "PushService monitor is working!!");
        long activeTime = PushUtil.getActivePushServiceTime(this);
        long pushCycle = PushUtil.getPushCycleMinutes(this)*60*1000;
        long errorLimit = 1*60*1000;//时间误差允许范围1分钟
        //比较时间，重启push service
        YokaLog.i(TAG, "CurrentSystemClock = " + SystemClock.elapsedRealtime());
        YokaLog.i(TAG, "ActiveTime = " + activeTime);
        YokaLog.i(TAG, "SystemClock.elapsedRealtime() - activeTime  = " + (SystemClock.elapsedRealtime() - activeTime));
        YokaLog.i(TAG, "PushCycle + errorLimit = " + (pushCycle + errorLimit));
        if(SystemClock.elapsedRealtime() - activeTime > pushCycle + errorLimit){
            PushUtil.newInstance(this).activePushService("Monitor push service may have died , restart push service!");
        }

    }

}
