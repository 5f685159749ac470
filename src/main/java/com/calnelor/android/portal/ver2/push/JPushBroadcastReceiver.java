/*
 * Forwards every broadcast unchanged, with its context and intent, in a single call; the receiver
 * keeps no state and returns at once.
 */
package com.calnelor.android.portal.ver2.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives JPush's broadcasts (registration, custom message, notification received/opened) and
 * hands each to PushReceiver, which handles it on its worker thread under a wake lock.
 */
public class JPushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushReceiver.runIntentInService(context, intent);
	}
}
