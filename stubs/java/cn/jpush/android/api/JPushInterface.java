// Stand-in for the JPush push client's cn.jpush.android.api.JPushInterface. The real client talks
// to a cloud push server; this one only keeps whether push is stopped. The action and extra names
// are those of the broadcasts the push client sends to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;

/**
 * The real class has no pushStopped field; it reports that state through isPushStopped(Context).
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/** True after stopPush until resumePush. */
	public static boolean pushStopped;

	/** The stand-in writes no log, so there is nothing to switch. */
	public static void setDebugMode(boolean debug) {
	}

	/** The stand-in has no server to register with. */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}
}
