/*
 * Checks the app's update flow against StubServer answers: the offer at start, the settings check,
 * the download run by UpdateApkService, the forced update, and the reminder interval kept in the
 * YokaSP preferences. Each test boots through AppDriver and clears the activity stack and the
 * service's running flag, then reads started intents in turn. offer() expects the next one to be
 * UpdateVersionActivity and launches it, while checkInstallOffered expects an install view intent
 * for the downloaded file. The default answer offers version 2.1; offerVersion and answer change
 * it per test.
 */
package com.calnelor.android.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnelor.android.portal.service.UpdateApkService;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.CheckUpdateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Updates: the offer at start and from settings, the download, the forced update, the reminder rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateTest {

	/**
	 * One day in milliseconds; the L suffix makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void start() {
		AppDriver.boot();
		// Clearing the stack and isRuning keeps a previous test's screens or download from
		// changing this start.
		ActivityManager.getActivityManagerInstance().clearAllStack();
		UpdateApkService.isRuning = false;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SlidingActivity launchMain() {
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(1500);
		return main;
	}

	/** The update screen the app asked for last, shown, or null. */
	private static Activity offer() {
		// This consumes one intent; null means the app asked for nothing, which the tests read as
		// no offer.
		Intent next = AppDriver.nextStarted();
		if (next == null) {
			return null;
		}
		// Any other started activity fails here, so callers must consume earlier intents first.
		assertEquals(UpdateVersionActivity.class.getName(), next.getComponent().getClassName());
		return AppDriver.launch(UpdateVersionActivity.class, next);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the download the app started, on the service's own thread, until the screen closes. */
	private static void download(Activity screen) {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), intent.getComponent().getClassName());
		// The service is built and run by hand from the recorded intent; create then startCommand
		// begins the download.
		Robolectric.buildService(UpdateApkService.class, intent).create().startCommand(0, 1);
		// Polls in 100 ms steps, at most 100 of them (about 10 s), until the screen closes as the
		// download ends.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			AppDriver.settle(100);
		}
	}

	private static void checkInstallOffered() {
		File apk = new File(Environment.getExternalStorageDirectory(), "fushimeirong_2.1.apk");
		// The apk must hold bytes, and no file without the .apk suffix may remain.
		assertTrue(apk.length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fushimeirong_2.1").exists());
		Intent install = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	private static void back(Activity screen) {
		// A full back press, key down then key up.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void updateJob() {
		SlidingActivity main = launchMain();
		Activity screen = offer();
		assertEquals("版本:2.1", text(screen, R.id.update_app_version));
		assertTrue(text(screen, R.id.update_app_des).contains("新增社区发帖"));
		// btn_right declines the optional offer and closes only the update screen.
		screen.findViewById(R.id.btn_right).performClick();
		assertTrue(screen.isFinishing());
		AppDriver.back();

		main.showRight();
		AppDriver.advance(300);
		main.findViewById(R.id.sublayout6).performClick();
		Activity settings = AppDriver.follow();
		settings.findViewById(R.id.check_update_rl).performClick();
		AppDriver.settle(800);
		screen = offer();
		assertEquals("立即更新", text(screen, R.id.btn_left));
		screen.findViewById(R.id.btn_left).performClick();
		// Choosing the update shows the progress area on the same screen.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_progress_layout).getVisibility());
		download(screen);
		assertEquals("100%", text(screen, R.id.update_progress_text));
		checkInstallOffered();
		assertFalse(main.isFinishing());
	}

	/** Update 2: no back key, no touch outside; "later" quits; the offer returns at every start. */
	@Test
	public void forcedUpdateLeavesOnlyUpdatingOrQuitting() {
		// Update type 2 in the answer marks the forced update.
		StubServer.store().offerVersion("2.1", 2);
		SlidingActivity main = launchMain();
		Activity screen = offer();
		assertEquals("立即更新", text(screen, R.id.btn_left));
		assertEquals("以后再说", text(screen, R.id.btn_right));
		back(screen);
		// A touch outside the window, at negative coordinates, must not close it either.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.btn_right).performClick();
		assertTrue(screen.isFinishing());
		// Declining a forced update also finishes the main screen, so the app quits.
		assertTrue(main.isFinishing());

		main = launchMain();
		screen = offer();
		screen.findViewById(R.id.btn_left).performClick();
		// While the forced download runs, only btn_middle stays visible.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_left).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_right).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_middle).getVisibility());
		back(screen);
		assertFalse(screen.isFinishing());
		download(screen);
		checkInstallOffered();
		// After a forced download the main screen finishes too.
		assertTrue(main.isFinishing());
	}

	/** Only the app's own download ends in an install: the same message from outside installs nothing. */
	@Test
	public void installOnlyFromTheAppsOwnDownload() {
		launchMain();
		Activity screen = offer();
		// This broadcast uses the download's action with progress equal to max, as if finished,
		// and must start no install.
		app().sendBroadcast(new Intent("android.intent.action.updateversion").putExtra("max", 10L).putExtra("progress", 10L));
		AppDriver.settle(300);
		assertNull(AppDriver.nextStarted());
		assertFalse(screen.isFinishing());
	}

	/** An optional update is offered again only after the server's ExpiredDays, a new version at once. */
	@Test
	public void automaticOfferRemindsOnlyAfterTheServersDays() {
		SharedPreferences sp = app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		CheckUpdateUtil check = new CheckUpdateUtil(app());
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNotNull(offer());
		// The offered version is stored as soft_version.
		assertEquals("2.1", sp.getString("soft_version", ""));

		check.automaticCheckUpdate();
		AppDriver.settle(800);
		// The same version offered again at once shows nothing, since notice_day was just set.
		assertNull(offer());
		// notice_day is set one minute inside, then one minute past, three days. The first check
		// stays silent and the second offers, so the interval is three days.
		sp.edit().putLong("notice_day", System.currentTimeMillis() - 3 * DAY + 60000).commit();
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNull(offer());
		sp.edit().putLong("notice_day", System.currentTimeMillis() - 3 * DAY - 60000).commit();
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNotNull(offer());
		// A new offer resets notice_day to now.
		assertTrue(System.currentTimeMillis() - sp.getLong("notice_day", 0) < DAY);

		// A newer version is offered at once, though notice_day was just reset.
		StubServer.store().offerVersion("2.2", 1);
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertEquals("版本:2.2", text(offer(), R.id.update_app_version));
		assertEquals("2.2", sp.getString("soft_version", ""));
	}

	/** A user's check is never held back; with no offer or no answer only the user is told. */
	@Test
	public void checksWithoutAnOffer() {
		CheckUpdateUtil check = new CheckUpdateUtil(app());
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNotNull(offer());
		// Right after an automatic offer, the manual check still offers.
		check.manualCheckUpdate();
		AppDriver.settle(800);
		assertNotNull(offer());

		// With 1.0 offered, the automatic check shows nothing, not even a toast, while the manual
		// one shows a toast.
		StubServer.store().offerVersion("1.0", 1);
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNull(ShadowToast.getLatestToast());
		check.manualCheckUpdate();
		AppDriver.settle(800);
		assertEquals("您当前使用的是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(offer());

		StubServer.stop();
		// The server is stopped so checks fail; reset clears the earlier toast so only new ones
		// count.
		ShadowToast.reset();
		check.automaticCheckUpdate();
		AppDriver.settle(800);
		assertNull(ShadowToast.getLatestToast());
		check.manualCheckUpdate();
		AppDriver.settle(800);
		assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(offer());
	}

	/** A reply without Contents, or a reminder whose ExpiredDays is missing, is a failed check: nothing offered, only the user told, no crash. */
	@Test
	public void repliesMissingTheirParts() {
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler kept = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run, and
		// compared to an empty list at the end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			CheckUpdateUtil check = new CheckUpdateUtil(app());
			// The reply has a nonzero Code and no Contents.
			StubServer.store().answer("10", "{'State': {'Code': 1, 'Msg': '服务暂停'}}");
			check.automaticCheckUpdate();
			AppDriver.settle(800);
			assertNull(ShadowToast.getLatestToast());
			check.manualCheckUpdate();
			// Polls up to 50 times 100 ms, since the manual check answers asynchronously.
			for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
				AppDriver.settle(100);
			}
			assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
			assertNull(offer());

			// soft_version 2.1 with notice_day ten days ago makes a reminder due, and the reply
			// below has no ExpiredDays.
			app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE).edit().putString("soft_version", "2.1")
					.putLong("notice_day", System.currentTimeMillis() - 10 * DAY).commit();
			StubServer.store().answer("10", "{'State': {'Code': 0, 'Msg': ''}, 'Contents': {'Update': 1, 'Version': '2.1',"
					+ " 'Url': 'http://mobile.portal.example/download/portal-2.1.apk', 'Description': '修复已知问题'}}");
			// The checks run one after the other: the user's offer comes once the automatic check is done.
			check.automaticCheckUpdate();
			check.manualCheckUpdate();
			Activity screen = null;
			// offer() stays null until the update screen is asked for; the loop waits up to 50
			// steps.
			for (int i = 0; i < 50 && (screen = offer()) == null; i++) {
				AppDriver.settle(100);
			}
			assertEquals("版本:2.1", text(screen, R.id.update_app_version));
			// The two checks together bring only one offer.
			assertNull(offer());
		} finally {
			// The default handler is restored even when an assert fails, so later tests keep it.
			Thread.setDefaultUncaughtExceptionHandler(kept);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
	}
}
