/*
 * Static steps shared by the tests: reset global state, launch screens, find list rows by their
 * bound items, tap popup buttons, and read the WeChat and Weibo requests the SDK classes record. A
 * screen opens in two stages. started() takes the intent the app asked for from AppDriver's queue,
 * and launch builds that activity; advance and settle then run pending work so views are filled
 * before tests read them. bind and bindFor chain these steps through the account and Sina login
 * screens.
 */
package com.calnelor.android.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.calnelor.android.portal.database.DatabaseHelper;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.TabCenterFragment;
import com.calnelor.android.portal.ver2.push.PushManager;
import com.calnelor.android.portal.ver2.util.LogDBUtil;
import com.calnelor.android.portal.ver2.util.PushUtil;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.net.Weibo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import cn.jpush.android.api.JPushInterface;

/** Steps of the sharing, push and start-up jobs, as a user (or the system) takes them. */
public final class ShareSteps {

	private ShareSteps() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in server as shipped, and the singletons and stand-ins of an earlier test forgotten. */
	public static void boot() throws Exception {
		AppDriver.boot();
		for (Object[] f : new Object[][] { { PushManager.class, "pushManager" }, { PushUtil.class, "pushUtil" },
				{ LogDBUtil.class, "instance" }, { DatabaseHelper.class, "instance" }, { SinaWeiboUtil.class, "instance" } }) {
			// Each named static field is cleared by reflection, so the next getInstance builds a
			// fresh object for this test's application. A renamed field makes getDeclaredField
			// throw NoSuchFieldException and fails the setup.
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Every test starts with no user, push running, no recorded sends and no Weibo token. That
		// is why a first Sina share always asks for binding.
		YokaConfig.user = null;
		JPushInterface.pushStopped = false;
		WXAPIFactory.SENT.clear();
		Weibo.SENT.clear();
		Weibo.getInstance().setAccessToken(null);
	}

	/** The main screen, laid out, its first channel loaded. */
	public static SlidingActivity main() {
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		// The short advance lets layout and start-up posts run before settle waits for the first
		// channel's load.
		AppDriver.advance(100);
		AppDriver.settle(2500);
		return main;
	}

	public static void tab(SlidingActivity main, int tab) {
		((TabCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.center_frame)).mTabHost
				.setCurrentTab(tab);
		AppDriver.advance(100);
		AppDriver.settle(2000);
	}

	/** The latest activity of this class the app asked for, skipping others asked for after it (the update dialog). */
	public static Intent started(Class<?> type) {
		// Each intent read from nextStarted is consumed whether or not it matches, so non-matching
		// intents before the match are dropped. An empty queue ends in AssertionError.
		for (Intent i; (i = AppDriver.nextStarted()) != null;) {
			// Intents with no component, such as implicit ones, are skipped.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + type.getSimpleName());
	}

	public static <T extends Activity> T open(Class<T> type) {
		T a = AppDriver.launch(type, started(type));
		AppDriver.advance(100);
		AppDriver.settle(1500);
		return a;
	}

	/** The list under root whose items include one of this type. */
	public static ListView list(View root, Class<?> itemType) {
		// A ListView is returned only if some adapter item has the type. Otherwise its children
		// are searched too, since a ListView is also a ViewGroup.
		if (root instanceof ListView) {
			ListView l = (ListView) root;
			for (int i = 0; i < l.getCount(); i++) {
				if (itemType.isInstance(l.getItemAtPosition(i))) {
					return l;
				}
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i), itemType);
				if (l != null) {
					return l;
				}
			}
		}
		// Null when nothing matches; callers fail on first use.
		return null;
	}

	/** Scrolls the list to the first item that matches and returns its row. */
	@SuppressWarnings("unchecked")
	public static <T> View row(ListView list, Class<T> type, Predicate<T> which) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (type.isInstance(item) && which.test((T) item)) {
				// setSelection brings the match into view, and advance lets layout create the row.
				// The child index is the position minus the first visible one; for example, item
				// 12 with 10 first visible is child 2.
				list.setSelection(i);
				AppDriver.advance(50);
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no such row");
	}

	public static void tapRow(ListView list, View row) {
		// Passing the row's own adapter position and id 0 calls the item listener as a tap on the
		// list would.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Taps a button of the share window shown last. */
	public static void share(int button) {
		// Only the newest popup window is searched. A popup shown after the share window would
		// make findViewById return null and the click throw.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
	}

	/** The posts sent to Weibo (statuses with a picture), oldest first. */
	public static java.util.List<Weibo.Request> weiboPosts() {
		java.util.List<Weibo.Request> posts = new java.util.ArrayList<Weibo.Request>(Weibo.SENT);
		posts.removeIf(r -> !r.url.equals(Weibo.SERVER + "statuses/upload.json"));
		return posts;
	}

	/** What was sent to WeChat last. */
	public static SendMessageToWX.Req weixin() {
		// Throws IndexOutOfBoundsException when nothing was sent.
		return WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
	}

	/**
	 * On the account screen: "bind", then on the Sina page the user confirms (the page's link
	 * leads to the stand-in's answer), then back on the account screen.
	 */
	public static void bind(Activity account) {
		account.findViewById(R.id.account_sina_bt).performClick();
		WeiboSinaLoginActivity page = AppDriver.launch(WeiboSinaLoginActivity.class, started(WeiboSinaLoginActivity.class));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The login page must first load inline HTML; the success callbacks then let the page act
		// on the next load.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("data:text/html"));
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Loading Weibo.CONFIRMED takes the page down its confirmation path, which must finish it.
		web.loadUrl(Weibo.CONFIRMED);
		AppDriver.settle(100);
		assertTrue(page.isFinishing());
		AppDriver.back();
		AppDriver.settle(300);
	}

	/** The account screen the app asked for, bound there; its result handed back to the caller. */
	public static void bindFor(Activity caller) {
		// The account intent is taken first so that back(asked) can hand that screen's result to
		// the waiting caller, which then opens the share screen.
		Intent asked = started(AccountActivity.class);
		bind(AppDriver.launch(AccountActivity.class, asked));
		AppDriver.back(asked);
	}
}
