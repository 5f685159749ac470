/*
 * Robolectric tests of the Weibo sharing rules, run on a booted app through ShareSteps and
 * AppDriver. Each test writes a binding into the SinaWeiboUtil singleton with bound, which
 * backdates the login time so expiry can be tested without waiting. weiboLeadsTo then taps the
 * Weibo button and reports which activity was started. The share-screen tests need the app's main
 * folder on disk, and they read each result from the latest toast, so every refusal is checked
 * right after its own click.
 */
package com.calnelor.android.portal;

import static com.calnelor.android.portal.ShareSteps.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.setting.SettingActivity;
import com.calnelor.android.portal.ver2.util.DialogUtil;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;
import com.calnelor.android.portal800.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The rules under Weibo sharing: how long a binding lasts, and the share screen's count and refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeiboRulesTest {

	/**
	 * Fetched in setUp after boot, so each test works on the singleton of the freshly booted
	 * application.
	 */
	SinaWeiboUtil sina;

	@Before
	public void setUp() throws Exception {
		ShareSteps.boot();
		sina = SinaWeiboUtil.getInstance(ShareSteps.app());
	}

	/** A binding as Sina's answer leaves it, made secondsAgo ago. */
	void bound(String expiresIn, long secondsAgo) {
		sina.setSinaAccessToken("token");
		sina.setSinaUid("1000000001");
		sina.setSinaTokenExpireIn(expiresIn);
		// The login time is in milliseconds and secondsAgo is in seconds; for example, 86401
		// seconds ago gives now minus 86,401,000 ms, one second past an expires_in of 86400.
		sina.setLoginTime(System.currentTimeMillis() - secondsAgo * 1000);
	}

	/** Which screen the Weibo button of the recommend window leads to. */
	static String weiboLeadsTo() {
		share(R.id.sina);
		Intent next = AppDriver.nextStarted();
		// The short class name is relative to the package, and removing every dot leaves the bare
		// name the tests compare. If nothing was started, next is null and this line throws.
		return next.getComponent().getShortClassName().replace(".", "");
	}

	static String repeat(int n) {
		// A new char array holds n '\0' characters, each replaced by the same character, so
		// repeat(141) is 141 characters long; n of 0 gives the empty string.
		return new String(new char[n]).replace('\0', '字');
	}

	/** Valid up to expires_in seconds after binding; after that, or unreadable, the user binds again. */
	@Test
	public void binding_lastsItsExpiry() {
		SettingActivity settings = AppDriver.launch(SettingActivity.class, new Intent());
		settings.findViewById(R.id.recomend_friend).performClick();
		// 86399 seconds into an 86400-second expiry is still one second inside it, so the share
		// screen opens.
		bound("86400", 86399);
		assertEquals("WeiboShareActivity", weiboLeadsTo());
		// 86401 seconds is one second past expiry, so the user must bind again.
		bound("86400", 86401);
		assertEquals("AccountActivity", weiboLeadsTo());
		// The expired token is forgotten, not only ignored.
		assertNull(ShareSteps.app().getSharedPreferences("all_access_token", Context.MODE_PRIVATE)
				.getString("sina_token", null));
		bound("86400", 0);
		// A login time of zero sends the user to bind again even with a valid expiry.
		sina.setLoginTime(0L);
		assertEquals("AccountActivity", weiboLeadsTo());
		// An empty or a null expires_in cannot be read as a number, so both lead to binding again.
		bound("", 0);
		assertEquals("AccountActivity", weiboLeadsTo());
		bound(null, 5);
		assertEquals("AccountActivity", weiboLeadsTo());
		sina.destroyAccount();
		assertEquals("AccountActivity", weiboLeadsTo());
	}

	/** The count goes down from 140 and stops at 0 in red; sharing is refused without text, network, binding or picture. */
	@Test
	public void shareScreen_countsAndRefuses() {
		bound("86400", 0);
		// The app's folder on the card, made by its first log line at start.
		new File(Directory.DIRECTORY_MAIN).mkdirs();
		WeiboShareActivity screen = AppDriver.launch(WeiboShareActivity.class, new Intent().putExtra("recommend", true));
		EditText text = (EditText) screen.findViewById(R.id.share_content);
		TextView left = (TextView) screen.findViewById(R.id.account_share_surplus_text);
		int colour = left.getCurrentTextColor();
		// 139 characters leave 1 of the 140 allowed, and 140 leaves 0 in the original colour. Only
		// 141, one over, turns the count red, while the count stays at 0.
		text.setText(repeat(139));
		assertEquals("剩余1个字", left.getText().toString());
		text.setText(repeat(140));
		assertEquals("剩余0个字", left.getText().toString());
		assertEquals(colour, left.getCurrentTextColor());
		text.setText(repeat(141));
		assertEquals("剩余0个字", left.getText().toString());
		assertEquals(0xFFFF0000, left.getCurrentTextColor());

		// The refusals are checked in order: empty text, no network, expired binding, missing
		// picture. Each step repairs the previous cause so that the next check is reached.
		text.setText("");
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("内容为空！", ShadowToast.getTextOfLatestToast());
		text.setText("好看");
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection; the saved NetworkInfo is put back
		// afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		bound("86400", 86401);
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("请先登录新浪微博", ShadowToast.getTextOfLatestToast());
		bound("86400", 0);
		// delete returns true only if the default picture existed, so it must already be there at
		// this point; removing it triggers the last refusal.
		assertTrue(new File(Directory.DIRECTORY_MAIN, "default_share.jpg").delete());
		screen.findViewById(R.id.right_view).performClick();
		assertEquals("图片不存在，无法分享", ShadowToast.getTextOfLatestToast());
		// This gives any background post time to land. None did, and the screen stays open after
		// all four refusals.
		AppDriver.settle(300);
		assertTrue(ShareSteps.weiboPosts().isEmpty());
		assertTrue(!screen.isFinishing());
	}

	/** Whether a live thread is still inside SinaWeiboUtil. */
	static boolean threadInSinaWeiboUtil() {
		// Scans the stack of every live thread for a frame of SinaWeiboUtil or of its nested
		// classes, whose names share it as a prefix.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(SinaWeiboUtil.class.getName()))) {
				return true;
			}
		}
		return false;
	}

	/** A share's answer and a failed friends list are toasted, and the thread that brought the answer ends. */
	@Test
	public void answersToasted_threadsEnd() throws Exception {
		// With a valid binding and the default text, one click posts exactly once and shows the
		// success toast. Afterwards no thread may still be running SinaWeiboUtil code.
		bound("86400", 0);
		new File(Directory.DIRECTORY_MAIN).mkdirs();
		WeiboShareActivity screen = AppDriver.launch(WeiboShareActivity.class, new Intent().putExtra("recommend", true));
		screen.findViewById(R.id.right_view).performClick();
		AppDriver.settle(1000);
		assertEquals(1, ShareSteps.weiboPosts().size());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertFalse(threadInSinaWeiboUtil());

		// The friends list asked for (its loading dialog up) and the request failing, answered on the runner's thread.
		DialogUtil.showProgressDialog(screen);
		// FriendsResponse is an inner class, so it is created on a SinaWeiboUtil instance; onError
		// is called from a separate thread.
		Thread answer = new Thread(() -> SinaWeiboUtil.getInstance(screen).new FriendsResponse()
				.onError(new com.weibo.net.WeiboException()));
		answer.start();
		// The join is limited to 2 s, so if onError blocked, the thread would still be alive and
		// the next assertion fails.
		answer.join(2000);
		assertFalse(answer.isAlive());
		// Runs the main looper so that the dialog's dismissal and the toast can take effect before
		// they are checked.
		AppDriver.settle(100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}
