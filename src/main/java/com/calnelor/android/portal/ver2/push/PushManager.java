/*
 * Schedules the push services through AlarmManager from one process-wide instance. The
 * PendingIntent for PushService is built in the constructor and rebuilt in restartPushService.
 * startPushService sets a one-shot wakeup alarm one push cycle ahead, cancelPushService removes
 * it, and restartPushService does both in turn. startPushMonitor separately sets a repeating alarm
 * that runs PushServiceMonitor every minute.
 */
package com.calnelor.android.portal.ver2.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.PushUtil;

/**
 * PushService的管理类
 *
 */
public class PushManager {

    private static final String TAG = "PushManager";
    
    private Context context;
    private PendingIntent mAlarmSender;
    private static PushManager pushManager;
    
    private PushManager(Context context){
        this.context = context;
        // Request code 0 and flags 0 with an equal Intent make every build of this PendingIntent
        // match, which lets AlarmManager.cancel find an alarm set earlier.
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, PushService.class), 0);
    }
    
    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static PushManager newInstance(Context context){
        if(pushManager == null){
            synchronized (PushManager.class) { 
                if (pushManager == null) {   
                    pushManager = new PushManager(context); 
                } 
            } 
        }
        return pushManager;
    }
    
    public void startPushService(){
        long firstTime = SystemClock.elapsedRealtime();
        // Schedule the alarm!!

        YokaLog.d(TAG, "start pushService interval is 1 minutes");
        // Measured on the elapsed-realtime clock, so wall-clock changes don't shift it; a 5-minute
        // cycle puts the trigger 5 * 60 * 1000 = 300000 ms from now.
        long triggerTime = firstTime + PushUtil.getPushCycleMinutes(context) * 60 * 1000;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm: AlarmManager fires PushService once and does not repeat it.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, mAlarmSender); 
    }
    
    public void cancelPushService() { 
        YokaLog.d(TAG, "cancel push service..");
        try{
            // And cancel the alarm.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
            // Failures are only logged, so restartPushService still goes on to schedule the new
            // alarm.
            am.cancel(mAlarmSender); 
        }catch(Exception e){
            YokaLog.e(TAG, e.toString());
        }
    }
    
    public void restartPushService(String cause){
        YokaLog.d(TAG, "Restart pushService interval is " + PushUtil.getPushCycleMinutes(context) + " minutes ->Cause : " + cause);
        cancelPushService();
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, PushService.class), 0);
        long firstTime = SystemClock.elapsedRealtime();
        // Schedule the alarm!!
        long triggerTime = firstTime + PushUtil.getPushCycleMinutes(context) * 60 * 1000;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, mAlarmSender);
    }
    
    public void startPushMonitor(){
        YokaLog.d(TAG, "Start push service Moniter.");
        long firstTime = SystemClock.elapsedRealtime();
        // Schedule the alarm!!
        PendingIntent monitorIntent = PendingIntent.getService(context, 0, new Intent(context, PushServiceMonitor.class), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, so the monitor runs at once and then every 60000 ms. Its
        // Intent targets another class, so it does not replace the PushService alarm.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60000L, monitorIntent);// Check every minute
    }
}
