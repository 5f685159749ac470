/*
 * Static steps shared by the account and forum tests: reaching screens, typing and tapping,
 * waiting, and seeding the server. Each step runs the main looper through AppDriver after it acts,
 * so callers see its effects at once, and until is the general wait for anything asynchronous.
 * call sends requests through the app's own Network class, so seeded data goes through the same
 * request path the app uses; addThreads and addReplies are built on it.
 */
package com.calnelor.android.portal.tab.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.TabCenterFragment;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.client.YokaConfig;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Steps of the forum and account jobs, as a user takes them, shared by their tests. */
public final class ForumDriver {

	private ForumDriver() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Nobody logged in: no user in memory, nothing saved. */
	public static void loggedOut() {
		// Clears the static BitmapDrawable in YokaConfig along with the user.
		YokaConfig.user = null;
		YokaConfig.BitmapDrawable = null;
		app().getSharedPreferences(YokaConfig.LOGIN_SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		// Resetting means a toast left by an earlier step cannot be taken for the next answer.
		ShadowToast.reset();
	}

	/** The main screen on its community tab (club feed first). */
	public static SlidingActivity community() {
		SlidingActivity home = AppDriver.launch(SlidingActivity.class, new Intent());
		// Lets the home screen settle before the tab is switched.
		AppDriver.settle(300);
		// What a tap on the tab's indicator does (Robolectric's TabHost shows no indicator views).
		((TabCenterFragment) home.getSupportFragmentManager().findFragmentById(R.id.center_frame)).mTabHost
				.setCurrentTab(1);
		AppDriver.settle(300);
		return home;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) {
		until(condition, 10000);
	}

	public static void until(BooleanSupplier condition, long maxMs) {
		// The deadline is wall-clock time, so maxMs counts the real time spent running the looper.
		long end = System.currentTimeMillis() + maxMs;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after the condition is found false, so a condition that
			// turns true late still returns.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + maxMs + " ms");
			}
			AppDriver.settle(50);
		}
		// A last 100 ms after the condition holds lets the rest of the same step run.
		AppDriver.settle(100);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends a request to the stand-in as the app does, returning its "Contents". */
	public static String call(String code, String... keyValues) throws Exception {
		Map<String, String> ps = new HashMap<String, String>();
		// keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			ps.put(keyValues[i], keyValues[i + 1]);
		}
		// The reply is parsed as JSON and its Contents string is returned; a reply without
		// Contents throws JSONException.
		return new JSONObject(Network.getInstance().requestByPostMethod(app(), ps, code)).getString("Contents");
	}

	/** Other members' threads in board 36, so that lists run past one page. */
	public static void addThreads(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Request 178 posts as uid 2 to board 36 with numbered subjects; n = 3 gives subjects
			// ending in 0, 1 and 2.
			call("178", "uid", "2", "username", "小雨", "fid", "36", "subject", "新帖" + i, "message", "内容" + i);
		}
	}

	public static void addReplies(String tid, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			call("179", "uid", "3", "username", "阿杰", "tid", tid, "message", "回复第" + i + "条");
		}
	}

	/** Every text shown inside the view, separated by '|'. */
	public static String texts(View v) {
		// A TextView ends the recursion; a row holding a title and a count of 3 gives "title|3|".
		// Views that are neither TextViews nor groups add nothing.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	public static void tap(View view) {
		view.performClick();
		AppDriver.settle(50);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Fills in the login screen and taps its button; returns once it has finished or refused. */
	public static void logIn(Activity login, String name, String password) {
		type(login.findViewById(R.id.login_name_et), name);
		type(login.findViewById(R.id.login_password_et), password);
		tap(login.findViewById(R.id.login_bt));
		// Waits for either outcome: the screen finishing on success, or a toast on refusal. Toasts
		// must be reset beforehand, or an older toast ends the wait at once.
		until(() -> login.isFinishing() || toast() != null);
	}

	/** Logs in through the login screen the app asked for, and hands its result to the caller. */
	public static void logInFor(Activity caller, String name, String password) {
		// The login intent the app started is taken off the started queue and launched explicitly.
		Intent asked = AppDriver.nextStarted();
		Activity login = AppDriver.launch(com.calnelor.android.portal.login.LoginActivity.class, asked);
		logIn(login, name, password);
		AppDriver.back(asked);
		AppDriver.settle(100);
	}

	/** Taps the picture icon of the reply box, "album" in the chooser, and picks a picture. */
	public static void pickPicture(Activity picker, View pictureIcon) throws Exception {
		tap(pictureIcon);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		tap(chooser.findViewById(R.id.switch_pictures));
		Intent pick = AppDriver.nextStarted();
		// The album's answer goes straight to picker as a RESULT_OK result for the pick intent,
		// carrying the picture's uri.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
	}

	/** A real picture file, as the album would hand it over. */
	public static Uri picture() throws Exception {
		File file = new File(app().getCacheDir(), "album.png");
		// A 40 by 30 RGB image with one red pixel, written as a PNG into the cache dir; every call
		// overwrites the same file.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
	}

	/** Drags a pull-to-refresh list down (at its top) or up (at its end) and lets go. */
	public static void pull(PullToRefreshBase<?> list, boolean down) {
		long t = SystemClock.uptimeMillis();
		// Pulling down drags from y 200 to 800, and pulling up from 800 to 200, always at x 100.
		float from = down ? 200 : 800;
		float to = down ? 800 : 200;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten moves 10 ms apart; pulling down, step 3 is at 200 + 600 × 3 / 10 = 380.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 10, 0));
		}
		// Released at the end point 120 ms after the press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
		AppDriver.settle(50);
	}
}
