/*
 * Robolectric tests of each refusal the account screens give, checked one at a time by tapping a
 * button and reading the toast it produces. Every test begins logged out, and each screen is
 * launched directly with its own intent rather than reached from home. Besides the toast, the
 * tests check through StubServer's store that a refused input sent no request. They also check
 * that a server refusal left no user, no saved login and no next activity.
 */
package com.calnelor.android.portal.login;

import static com.calnelor.android.portal.login.AccountJobsTest.saved;
import static com.calnelor.android.portal.tab.community.ForumDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The checks and server answers of logging in, the saved login, the SMS code and registering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountRulesTest {

	@Before
	public void start() {
		AppDriver.boot();
		loggedOut();
	}

	/** Taps the button and waits for the toast it leads to. */
	static String answer(Activity screen, int button) {
		// Resetting first makes toast() null, so the wait ends only on a toast from this tap, not
		// on an earlier one with the same text.
		ShadowToast.reset();
		tap(screen.findViewById(button));
		until(() -> toast() != null);
		return toast();
	}

	static void fill(Activity screen, int id, String value) {
		type(screen.findViewById(id), value);
	}

	@Test
	public void loginRefusals() {
		Activity login = AppDriver.launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
		assertEquals("请输入用户名", answer(login, R.id.login_bt));
		fill(login, R.id.login_name_et, "test");
		assertEquals("请输入密码", answer(login, R.id.login_bt));
		fill(login, R.id.login_password_et, "654321");
		assertEquals("用户名或密码错误", answer(login, R.id.login_bt));
		// Only the wrong password reached the server; the two empty-field refusals sent no login
		// request.
		assertEquals(1, StubServer.store().received("182").size());
		assertFalse(login.isFinishing());
		assertNull(YokaConfig.user);
		assertEquals("", saved().getString("login_user_name", ""));
	}

	@Test
	public void savedLogin() {
		// Saved without a password: restored as it is, with no new login.
		saved().edit().putString("login_user_name", "test").putString("login_uid", "1")
				.putString("avatar", "http://img1.cdn.example/pic/avatar-test-80x80.png").commit();
		// No login_password is saved, so the user is restored from the preferences alone.
		AppDriver.launch(SlidingActivity.class, new Intent());
		assertEquals("test", YokaConfig.user.getUsername());
		assertEquals("1", YokaConfig.user.getUid());
		AppDriver.settle(500);
		// After 500 ms of looper time, no login request 182 has gone out.
		assertTrue(StubServer.store().received("182").isEmpty());

		// Saved with a password the server no longer takes: the login has expired and is forgotten.
		YokaConfig.user = null;
		// The name, uid and avatar remain from the first part, so only a password the store
		// rejects is added.
		saved().edit().putString("login_password", "000000").commit();
		AppDriver.launch(SlidingActivity.class, new Intent());
		until(() -> "帐号已过期，请重新登录".equals(toast()));
		assertNull(YokaConfig.user);
		assertEquals("", saved().getString("login_user_name", "x") + saved().getString("login_password", "x")
				+ saved().getString("avatar", "x") + saved().getString("login_uid", "x"));
		// The login's thread has ended.
		until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("SlidingActivity$LoginThread")));
	}

	@Test
	public void smsCodeAnswers() throws Exception {
		Activity verify = AppDriver.launch(VerificationActivity.class, new Intent(app(), VerificationActivity.class));
		// An empty number is refused before any request 180 is sent.
		assertEquals("手机号不能为空", answer(verify, R.id.vertifi_getnum));
		assertTrue(StubServer.store().received("180").isEmpty());
		fill(verify, R.id.vertifi_phone_num, "12345");
		assertEquals("不是有效的手机号码", answer(verify, R.id.vertifi_getnum));
		fill(verify, R.id.vertifi_phone_num, "13800000000");
		assertEquals("手机号已被注册", answer(verify, R.id.vertifi_getnum));
		// Three sends for one number made through the driver use up the day's limit, so the app's
		// fourth send is refused and the button stays clickable.
		for (int i = 0; i < 3; i++) {
			call("180", "mobile", "13900005678");
		}
		fill(verify, R.id.vertifi_phone_num, "13900005678");
		assertEquals("该手机号今天发送验证码已超过3次,不能再发送", answer(verify, R.id.vertifi_getnum));
		assertTrue(verify.findViewById(R.id.vertifi_getnum).isClickable());

		assertEquals("验证码为空", answer(verify, R.id.vertifi_bt));
		fill(verify, R.id.vertifi_num, "000000");
		// A wrong code keeps the user on this screen, and nothing is started.
		assertEquals("验证码错误或超时", answer(verify, R.id.vertifi_bt));
		assertNull(AppDriver.nextStarted());

		// A reply whose Contents is no number: the send and the check fail.
		StubServer.store().answer("180", "{'State': {'Code': 1, 'Msg': ''}, 'Contents': '系统繁忙'}");
		// Both codes now answer with State code 1 and a non-numeric Contents, and the app shows a
		// failure for both the send and the check.
		StubServer.store().answer("181", "{'State': {'Code': 1, 'Msg': ''}, 'Contents': '系统繁忙'}");
		fill(verify, R.id.vertifi_phone_num, "13900001234");
		assertEquals("校验码发送失败,请重新发送", answer(verify, R.id.vertifi_getnum));
		assertEquals("验证码错误或超时", answer(verify, R.id.vertifi_bt));
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void registerRefusals() {
		Activity register = AppDriver.launch(RegisterActivity.class,
				new Intent(app(), RegisterActivity.class).putExtra("phoneNum", "13900001234"));
		// Each row holds the name, password, repeated password and expected toast. The rows go in
		// the order the checks are made: name, then password, then the repeat. The name doubles as
		// the assertion message, so a failing row can be identified.
		String[][] cases = {
				{"", "", "", "请输入用户名"},
				{"1abcd", "", "", "用户名不能以数字开头"},
				{"abc", "", "", "用户名不能少于 4 个 字符"},
				{"ab@cd", "", "", "用户名中不能包含特殊字符"},
				{"小新同学", "", "", "请输入密码"},
				{"小新同学", "12345", "12345", "密码不能少于 6个 字符"},
				{"小新同学", "abc12#", "abc12#", "密码中不能包含特殊字符"},
				{"小新同学", "abc123", "abc124", "两次输入的密码不一致"}};
		for (String[] c : cases) {
			fill(register, R.id.regist_name_et, c[0]);
			fill(register, R.id.regist_password_et, c[1]);
			fill(register, R.id.regist_password_again_et, c[2]);
			assertEquals(c[0], c[3], answer(register, R.id.regist_bt));
		}
		// All fields are now valid, so after the tap unticks the terms box, that box is the only
		// reason left to refuse.
		fill(register, R.id.regist_password_again_et, "abc123");
		tap(register.findViewById(R.id.check_service));
		assertEquals("注册需同意接受 Example 网的服务条款和隐私政策", answer(register, R.id.regist_bt));
		// No request 183 was sent by any of the local refusals.
		assertTrue(StubServer.store().received("183").isEmpty());

		// The server's refusals.
		tap(register.findViewById(R.id.check_service));
		// The terms box is ticked again, so the refusals from here on come from the server.
		fill(register, R.id.regist_name_et, "test");
		assertEquals("用户名被占用", answer(register, R.id.regist_bt));
		fill(register, R.id.regist_name_et, "违禁词用户");
		assertEquals("用户名包含违禁词语", answer(register, R.id.regist_bt));
		assertNull(YokaConfig.user);
		assertNull(AppDriver.nextStarted());
	}
}
