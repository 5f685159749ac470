/*
 * Robolectric tests of push delivery: the poll PushService run by its alarm, JPush custom messages
 * handed by broadcast to PushReceiver, the notifications they show, and the switch in the right
 * menu. Setup cancels the alarms left by the environment's own start, and each test then starts
 * the app through appStarts, so alarm() finds only what that start scheduled. Services are run by
 * hand with Robolectric's ServiceController and then settled. What the app sends comes back as
 * StubServer records: code 102 is the poll, 128 a received message and 21 an opened one, each
 * keyed by asubscribeid.
 */
package com.calnelor.android.portal.ver2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.BrowserActivity;
import com.calnelor.android.portal.LoadActivity;
import com.calnelor.android.portal.ShareSteps;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.TabCenterFragment;
import com.calnelor.android.portal.ver2.util.PushUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Push messages: the switch, the JPush receiver, the HTTP poll, and opening a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushJobsTest {

	/**
	 * type, push_id, url and title are filled in by message(). refresh_date and refresh_FQCY are
	 * fixed and differ from the stub's poll answer, so the asserts can tell which of the two set
	 * the poll state.
	 */
	static final String MESSAGE = "{\"State\":{\"Code\":0,\"Msg\":\"ok\"},\"Contents\":{\"refresh_date\":1717300000,"
			+ "\"refresh_FQCY\":5,\"type\":%d,\"push_id\":\"%s\",\"url\":\"%s\",\"title\":\"%s\",\"summary\":\"活动详情\"}}";

	Context app;
	AlarmManager alarms;
	NotificationManager notifications;

	/** The app started anew (as after a reboot), with a device id. */
	@Before
	public void start() throws Exception {
		ShareSteps.boot();
		app = ShareSteps.app();
		// A fixed ANDROID_ID, expected as adid in the poll request.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A reboot clears the alarms the test environment's own start of the app set.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			// Cancelling through the manager removes each alarm from the shadow's list, so later
			// lookups see only alarms set during the test.
			alarms.cancel(a.operation);
		}
	}

	void appStarts() {
		((YokaApplication) app).onCreate();
		AppDriver.settle(300);
	}

	/**
	 * Finds the scheduled alarm whose PendingIntent starts the given service class, matched by
	 * class name; null when there is none. Every scheduled intent must name a component, otherwise
	 * getComponent() gives null and this throws.
	 */
	ShadowAlarmManager.ScheduledAlarm alarm(Class<?> service) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				return a;
			}
		}
		return null;
	}

	/** Runs an IntentService as the system does for the intent, and waits for its worker. */
	static void run(Class<? extends IntentService> service, Intent intent) {
		// Flags 0 and start id 1. The IntentService passes the intent to its worker thread, which
		// settle then waits for.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		AppDriver.settle(1200);
	}

	void poll() {
		// Fires the poll with the very intent its alarm holds; throws when no PushService alarm is
		// scheduled.
		run(PushService.class, shadowOf(alarm(PushService.class).operation).getSavedIntent());
	}

	/** The push client hands a custom message to the app. */
	void jpush(String message) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		app.sendBroadcast(intent);
		AppDriver.settle(50);
		// The broadcast's receiver starts PushReceiver. getNextStartedService takes that start
		// intent off the shadow's queue, so each call handles exactly one message.
		run(PushReceiver.class, shadowOf((android.app.Application) app).getNextStartedService());
	}

	static String message(int type, String pushId, String url, String title) {
		// Arguments go in the template's order: type, push_id, url, title.
		return String.format(MESSAGE, type, pushId, url, title);
	}

	List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	Notification shown(String title) {
		for (Notification n : shown()) {
			// String.valueOf turns a missing title into "null", which matches no title the tests
			// use.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		throw new AssertionError("not shown: " + title);
	}

	/**
	 * The asubscribeid of each request with this code, in the order the stub received them.
	 */
	static List<String> counted(String code) {
		List<String> ids = new java.util.ArrayList<String>();
		for (java.util.Map<String, String> m : StubServer.store().received(code)) {
			ids.add(m.get("asubscribeid"));
		}
		return ids;
	}

	/** Start, poll, open the news; a JPush message opens a page; the right menu's switch. */
	@Test
	public void push_receivedOpenedAndSwitched() {
		appStarts();
		long due = alarm(PushService.class).triggerAtTime - SystemClock.elapsedRealtime();
		// The first poll is due a minute after start; the one-second window allows for the time
		// the start spent settling.
		assertTrue(due > 59 * 1000 && due <= 60 * 1000);
		// PushServiceMonitor repeats every minute.
		assertEquals(60 * 1000, alarm(PushServiceMonitor.class).interval);

		poll();
		assertEquals("a1b2c3d4e5f6", StubServer.store().received("102").get(0).get("adid"));
		// Title and text come from the stub server's poll answer.
		Notification news = shown("今日精选");
		assertEquals("春季衬衫的五种穿法", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// The user is on the community tab when opening it: the main screen shows the news again.
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.advance(100);
		TabCenterFragment tabs = (TabCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
		// Tab 1 is selected so that the later return to tab 0 shows that opening the notification
		// switched it.
		tabs.mTabHost.setCurrentTab(1);
		AppDriver.settle(300);
		AppDriver.launch(LoadActivity.class, shadowOf(news.contentIntent).getSavedIntent());
		// LoadActivity is given time to hand over to SlidingActivity. The intent it started is
		// then delivered to the running main screen as a new intent.
		AppDriver.advance(1600);
		AppDriver.newIntent(main, ShareSteps.started(SlidingActivity.class));
		AppDriver.settle(500);
		assertEquals(0, tabs.mTabHost.getCurrentTab());
		// Opening is reported with code 21 and the message's push id.
		assertEquals("[p1]", counted("21").toString());

		jpush(message(1, "p2", "http://mobile.portal.example/spread/ad7", "限时活动"));
		// Code 128 counts each received message: p1 from the poll, p2 from JPush.
		assertEquals("[p1, p2]", counted("128").toString());
		Notification page = shown("限时活动");
		Intent opened = shadowOf(page.contentIntent).getSavedIntent();
		// A type 1 message with a web address opens BrowserActivity.
		assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
		AppDriver.launch(BrowserActivity.class, opened);
		AppDriver.settle(300);
		assertEquals("[p1, p2]", counted("21").toString());

		AppDriver.backTo(main);
		// sublayout5 toggles the switch. Off stops JPush, cancels the poll alarm and stores false;
		// the second click undoes all three.
		main.findViewById(R.id.sublayout5).performClick();
		assertTrue(JPushInterface.pushStopped);
		assertNull(alarm(PushService.class));
		assertFalse(PushUtil.getPushSwitch(app));
		main.findViewById(R.id.sublayout5).performClick();
		assertFalse(JPushInterface.pushStopped);
		assertNotNull(alarm(PushService.class));
		assertTrue(PushUtil.getPushSwitch(app));
	}

	/** Messages that are not shown: no news, unreadable, incomplete, a non-web address, a blank app offer. */
	@Test
	public void messages_parsedOrDropped() {
		appStarts();
		// Five messages that show nothing: a Code 1 answer, text that is not JSON, one without
		// push_id, a type 1 with a market address, and a type 3 with a blank hot_title.
		jpush("{\"State\":{\"Code\":1,\"Msg\":\"没有新消息\"},\"Contents\":{\"refresh_FQCY\":5}}");
		jpush("not json");
		// Removes the push_id pair from the template.
		jpush(message(0, "p3", "", "今日精选").replace(",\"push_id\":\"p3\"", ""));
		jpush(message(1, "p4", "market://details?id=x", "应用"));
		// The template's only "}}" closes Contents and the message, so hot_app becomes the last
		// Contents field.
		jpush(message(3, "p5", "", "热门应用").replace("}}", ",\"hot_app\":{\"hot_title\":\"\",\"hot_summary\":\"s\","
				+ "\"hot_app_name\":\"a\",\"hot_download_url\":\"http://x\",\"hot_thumb_url\":\"http://x\","
				+ "\"hot_img_url\":\"http://x\",\"hot_score\":4,\"hot_size\":1.5}}}"));
		// p4 is counted though not shown, so the address check comes after counting; the other
		// four are not counted at all.
		assertEquals("[p4]", counted("128").toString());
		assertTrue(shown().isEmpty());
		// A JPush message leaves the poll's state alone.
		jpush(message(0, "p6", "", "早报"));
		assertEquals(1, shown().size());
		// The values from before any poll stay, a time of 0 and a 1-minute cycle, though the
		// message carried 1717300000 and 5.
		assertEquals(0, PushUtil.getLastTimeStamp(app).longValue());
		assertEquals(1, PushUtil.getPushCycleMinutes(app));

		// The poll keeps the date and cycle it was answered with and asks after that date next
		// time (no news then), due again a cycle later.
		poll();
		assertEquals(1717200000L, PushUtil.getLastTimeStamp(app).longValue());
		assertEquals(30, PushUtil.getPushCycleMinutes(app));
		poll();
		// The second poll sends the saved time as acat.
		assertEquals("1717200000", StubServer.store().received("102").get(1).get("acat"));
		// Still two notifications, p6 and the first poll's; the second poll showed nothing new.
		assertEquals(2, shown().size());
		long due = alarm(PushService.class).triggerAtTime - SystemClock.elapsedRealtime();
		// The next poll is due 30 minutes on, the saved cycle.
		assertTrue(due > 29 * 60 * 1000 && due <= 30 * 60 * 1000);
	}

	/** Off, news messages are still counted but not shown, page messages are shown; a start schedules nothing. */
	@Test
	public void switchOff_keepsNewsQuiet() {
		// Switched off before the start, so the start schedules neither the poll nor the monitor.
		PushUtil.newInstance(app).setPushSwitch(false);
		appStarts();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		jpush(message(0, "p7", "", "早报"));
		assertEquals("[p7]", counted("128").toString());
		// The news message is counted under 128, but no notification is shown.
		assertTrue(shown().isEmpty());
		jpush(message(1, "p8", "http://mobile.portal.example/spread/ad7", "限时活动"));
		assertEquals(1, shown().size());
		// Run by hand, the poll still asks the server once but shows nothing more.
		run(PushService.class, new Intent(app, PushService.class));
		assertEquals(1, StubServer.store().received("102").size());
		assertEquals(1, shown().size());
	}

	/** Two messages handed on before the receiver has handled the first: once it has handled both and stops, the device may sleep. */
	@Test
	public void wakeLock_releasedAfterQueuedMessages() throws Exception {
		appStarts();
		// Both broadcasts go out before any service runs, so two start intents wait in the queue.
		for (String id : new String[] {"p9", "p10"}) {
			Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, message(1, id, "http://mobile.portal.example/spread/ad7", "活动" + id));
			app.sendBroadcast(intent);
			AppDriver.settle(50);
		}
		java.lang.reflect.Field field = PushReceiver.class.getDeclaredField("mWakeLock");
		field.setAccessible(true);
		// mWakeLock is a static field, read here with a null instance.
		PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(null);
		// The lock is held after the broadcasts while the messages wait.
		assertTrue(lock.isHeld());
		android.app.Application application = (android.app.Application) app;
		ServiceController<PushReceiver> receiver = Robolectric.buildService(PushReceiver.class,
				shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
		// The same service instance gets the second intent with start id 2, as the system does for
		// a running service.
		receiver.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2);
		AppDriver.settle(1200);
		assertEquals(2, shown().size());
		// destroy ends the service after both messages are handled, and the lock must be free by
		// then.
		receiver.destroy();
		assertFalse(lock.isHeld());
	}
}
