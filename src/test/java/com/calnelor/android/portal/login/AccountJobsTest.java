/*
 * Robolectric end-to-end tests of logging in, staying logged in, logging out and registering. They
 * tap through SlidingActivity, the login, verification and register screens and SettingActivity
 * using the ForumDriver steps. Each test starts from a booted app with no user in memory and an
 * empty login preference file. StubServer's store records, for each request code, the parameter
 * maps it received, which is how the tests see requests made in the background. Waits use until,
 * which keeps running the main looper, because these results appear only after later looper turns.
 */
package com.calnelor.android.portal.login;

import static com.calnelor.android.portal.tab.community.ForumDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.setting.SettingActivity;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.StubServer;
import com.calnelor.stub.server.Store;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in (and staying logged in, and out) and registering, as a user does them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

	@Before
	public void start() {
		AppDriver.boot();
		loggedOut();
	}

	/**
	 * The login preferences, where the tests check what a login saved or a logout cleared.
	 */
	static SharedPreferences saved() {
		return app().getSharedPreferences(YokaConfig.LOGIN_SP_NAME, Context.MODE_PRIVATE);
	}

	/** Opens the right menu from the top bar and returns the name it shows. */
	static String menuName(SlidingActivity home) {
		// Searching inside center_frame picks that frame's right_view, not another view with the
		// same id.
		tap(home.findViewById(R.id.center_frame).findViewById(R.id.right_view));
		// Lets the menu's slide finish before the name is read.
		AppDriver.advance(300);
		return text(home, R.id.prompt_txt);
	}

	/** The login screen, from the right menu's login row. */
	static Activity openLogin(SlidingActivity home) {
		// The row shows this prompt only while logged out, so this also checks the starting state.
		assertEquals("立即登录", menuName(home));
		tap(home.findViewById(R.id.rightview_login_ll));
		return AppDriver.follow();
	}

	@Test
	public void logInStayAndLogOut() throws Exception {
		SlidingActivity home = AppDriver.launch(SlidingActivity.class, new Intent());
		Activity login = openLogin(home);
		logIn(login, Store.TEST_USER, Store.TEST_PASSWORD);
		// A successful login finishes the login screen; back then returns to home.
		assertTrue(login.isFinishing());
		AppDriver.back();
		assertEquals("test", menuName(home));
		assertEquals("123456", saved().getString("login_password", ""));
		// The saved password and uid are what a restart uses to log in again.
		assertEquals("1", saved().getString("login_uid", ""));

		// After a restart the app logs in again with what it saved.
		YokaConfig.user = null;
		// With the in-memory user cleared, this launch must restore the login from the
		// preferences.
		SlidingActivity again = AppDriver.launch(SlidingActivity.class, new Intent());
		// Request 182 was sent once by the first login, so index 1 holds the relogin.
		until(() -> StubServer.store().received("182").size() == 2);
		Map<String, String> relogin = StubServer.store().received("182").get(1);
		assertEquals("test", relogin.get("login_name"));
		assertEquals("123456", relogin.get("password"));
		assertEquals("test", menuName(again));

		// Logging out in settings forgets it; the row then leads to the login screen.
		tap(again.findViewById(R.id.sublayout6));
		SettingActivity settings = (SettingActivity) AppDriver.follow();
		assertEquals("test", text(settings, R.id.login_username));
		tap(settings.findViewById(R.id.userName_rl));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(YokaConfig.user);
		// Each key defaults to "x", so the joined string is empty only if all four keys are still
		// present and set to "". A removed key would leave an "x".
		assertEquals("", saved().getString("login_user_name", "x") + saved().getString("login_password", "x")
				+ saved().getString("avatar", "x") + saved().getString("login_uid", "x"));
		// The logout is reported through request 165 with act 3 for user 1.
		until(() -> StubServer.store().received("165").stream().anyMatch(p -> "3".equals(p.get("act"))
				&& "1".equals(p.get("userid"))));
		tap(settings.findViewById(R.id.userName_rl));
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void register() throws Exception {
		SlidingActivity home = AppDriver.launch(SlidingActivity.class, new Intent());
		tap(openLogin(home).findViewById(R.id.login_register));
		Activity verify = AppDriver.follow();
		type(verify.findViewById(R.id.vertifi_phone_num), "13900001234");
		tap(verify.findViewById(R.id.vertifi_getnum));
		// sent marks when the code went out, for the 60 s check at the end.
		until(() -> "验证码已发送到您的手机".equals(toast()));
		long sent = System.currentTimeMillis();
		// The link counts down in seconds, and a two-digit value from 50s to 59s matches; it stays
		// unclickable meanwhile.
		until(() -> text(verify, R.id.vertifi_getnum).matches("5\\ds"));
		assertFalse(verify.findViewById(R.id.vertifi_getnum).isClickable());

		// The code the server generated for this number is read straight from the store.
		type(verify.findViewById(R.id.vertifi_num), StubServer.store().smsCode("13900001234"));
		tap(verify.findViewById(R.id.vertifi_bt));
		until(() -> "校验成功".equals(toast()));
		Activity register = AppDriver.follow();
		assertEquals("13900001234", register.getIntent().getStringExtra("phoneNum"));

		// The terms link opens its page.
		tap(register.findViewById(R.id.regist_service));
		Activity terms = AppDriver.follow();
		assertEquals(WebServer.class, terms.getClass());
		WebView page = (WebView) terms.findViewById(R.id.webview);
		assertEquals("http://passport.portal.example/service.php", shadowOf(page).getLastLoadedUrl());
		AppDriver.back();

		type(register.findViewById(R.id.regist_name_et), "小新同学");
		type(register.findViewById(R.id.regist_password_et), "abc123");
		type(register.findViewById(R.id.regist_password_again_et), "abc123");
		tap(register.findViewById(R.id.regist_bt));
		until(() -> YokaConfig.user != null);
		assertEquals("小新同学", YokaConfig.user.getUsername());
		assertEquals("13900001234", StubServer.store().account("小新同学").get("mobile").getAsString());
		Intent back = AppDriver.nextStarted();
		assertEquals(SlidingActivity.class.getName(), back.getComponent().getClassName());
		// Registration returns to the existing home screen with CLEAR_TOP set.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("小新同学", menuName(home));
		// Registration is reported through request 165 with act 1 for the new uid.
		until(() -> StubServer.store().received("165").stream().anyMatch(p -> "1".equals(p.get("act"))
				&& YokaConfig.user.getUid().equals(p.get("userid"))));

		// Sixty seconds after sending, the link asks for a code again.
		until(() -> text(verify, R.id.vertifi_getnum).equals("获取验证码"), 70000);
		// The wait above allows up to 70 s of real time. The label comes back only when the
		// countdown ends, so at least 59 s must have passed since sent.
		assertTrue(System.currentTimeMillis() - sent >= 59000);
		assertTrue(verify.findViewById(R.id.vertifi_getnum).isClickable());
	}
}
