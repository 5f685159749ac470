/*
 * Drives the app under Robolectric through every place it offers sharing, and checks what reaches
 * the WeChat and Sina Weibo SDK classes, which record their sends in WXAPIFactory.SENT and
 * Weibo.SENT. Each test starts from ShareSteps.boot and opens the main screen. It then walks to a
 * screen by tapping list rows found by their bound data items, taps a share button and then a
 * button of the latest popup window, and reads the newest recorded request. A Weibo share needs an
 * account binding first, which bindFor completes on the account screen before the share screen
 * opens.
 */
package com.calnelor.android.portal;

import static com.calnelor.android.portal.ShareSteps.bind;
import static com.calnelor.android.portal.ShareSteps.bindFor;
import static com.calnelor.android.portal.ShareSteps.list;
import static com.calnelor.android.portal.ShareSteps.open;
import static com.calnelor.android.portal.ShareSteps.row;
import static com.calnelor.android.portal.ShareSteps.share;
import static com.calnelor.android.portal.ShareSteps.tapRow;
import static com.calnelor.android.portal.ShareSteps.weixin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.ClobPost;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.setting.SettingActivity;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.community.PostDetailActivity;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Sharing to WeChat and Sina Weibo from the places the app offers it, and recommending the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareJobsTest {

	/**
	 * This is the status text expected for article 1207: title, newline, summary, newline, then
	 * the link and a trailing mention. It is compared both on the share screen and in the sent
	 * status, and its length drives the counter check.
	 */
	static final String ARTICLE_TEXT = "春季衬衫的五种穿法\n白衬衫是衣橱里最百搭的单品。搭配阔腿裤，干练又轻松。周末换上...\n"
			+ "http://mobile.portal.example/home/detail/1207 @时尚示例账号";

	@Before
	public void setUp() throws Exception {
		// Boot clears the recorded sends and singletons, so weixin() and weiboPosts() read only
		// this test's requests.
		ShareSteps.boot();
	}

	/**
	 * Finds the news list by its Data items, taps the row whose id matches, and returns the detail
	 * activity that the tap asked for. The list must already be loaded, so main() has to run
	 * first.
	 */
	static ChannelDetailActivity article(SlidingActivity main, int id) {
		ListView news = list(main.getWindow().getDecorView(), Data.class);
		tapRow(news, row(news, Data.class, d -> d.getId() == id));
		return open(ChannelDetailActivity.class);
	}

	static View thread(ListView club, String tid) {
		// row() scrolls the match into view, so the returned view is a live child of the list and
		// can be clicked.
		return row(club, ClobPost.class, p -> p.getTid().equals(tid));
	}

	static String link(SendMessageToWX.Req req) {
		// The cast holds only for page shares; picture shares carry a WXImageObject and would
		// throw ClassCastException here.
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	/**
	 * Depth-first search for the first view with id detail_image that has a click listener, so an
	 * image without a listener is skipped. It returns null when none is found, and the caller's
	 * performClick then throws.
	 */
	static View clickablePicture(View v) {
		if (v.getId() == R.id.detail_image && v.hasOnClickListeners()) {
			return v;
		}
		// The instanceof check sits in the loop condition, so a leaf view ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = clickablePicture(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** An article, one of its pictures, a pictorial, a club post and a thread, to friends or Moments. */
	@Test
	public void weixin_sharesWhatIsShown() {
		SlidingActivity main = ShareSteps.main();
		ChannelDetailActivity detail = article(main, 1207);
		// share_btn opens the popup; share() taps its weixin button, and weixin() reads the newest
		// recorded request, so each check follows its own send.
		detail.findViewById(R.id.share_btn).performClick();
		share(R.id.weixin);
		SendMessageToWX.Req req = weixin();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("春季衬衫的五种穿法", req.message.title);
		assertEquals("一件白衬衫，五种场合", req.message.description);
		assertEquals("http://mobile.portal.example/home/detail/1207", link(req));
		// A page share must carry non-empty thumbnail bytes.
		assertTrue(req.message.thumbData.length > 0);

		// Tapping the article's picture opens the single-picture screen, where btn1 opens the same
		// popup; pengyou sends to Moments, hence WXSceneTimeline.
		clickablePicture(detail.getCurrentFragment().getView()).performClick();
		ChannelDetailImageModelActivity picture = open(ChannelDetailImageModelActivity.class);
		picture.findViewById(R.id.btn1).performClick();
		share(R.id.pengyou);
		req = weixin();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// A picture share sends a file path rather than a link, and that file must hold bytes.
		assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).length() > 0);

		// Returning to the main screen lets the news list be found again from its decor view.
		AppDriver.backTo(main);
		ListView news = list(main.getWindow().getDecorView(), Data.class);
		tapRow(news, row(news, Data.class, d -> d.getId() == 1204));
		// Row 1204 opens a pictorial screen, whose img3 opens the share popup.
		open(DefaultScanPictorialActivity.class).findViewById(R.id.img3).performClick();
		share(R.id.weixin);
		assertEquals("画报：海边的一天", weixin().message.title);
		// Both asserts read the same request, because weixin() records nothing new.
		assertEquals("http://mobile.portal.example/home/detail/1204", link(weixin()));

		AppDriver.backTo(main);
		ShareSteps.tab(main, 1);
		ListView club = list(main.getWindow().getDecorView(), ClobPost.class);
		// This shares straight from the row's share_ll, without opening the thread.
		thread(club, "102").findViewById(R.id.share_ll).performClick();
		share(R.id.pengyou);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, weixin().scene);
		assertEquals("晒晒今天的通勤穿搭", weixin().message.title);
		assertEquals("http://mobile.portal.example/bbs/thread/102", link(weixin()));

		// Tapping content opens the thread, whose post_share sends to a chat and adds the post
		// text as description.
		thread(club, "102").findViewById(R.id.content).performClick();
		open(PostDetailActivity.class).findViewById(R.id.post_share).performClick();
		share(R.id.weixin);
		assertEquals(SendMessageToWX.Req.WXSceneSession, weixin().scene);
		assertEquals("晒晒今天的通勤穿搭", weixin().message.title);
		assertEquals("白衬衫加西裤。", weixin().message.description);
		assertEquals("http://mobile.portal.example/bbs/thread/102", link(weixin()));
		// Five sends in all: article, picture, pictorial, row and thread. An extra or missing send
		// changes this count.
		assertEquals(5, com.tencent.mm.sdk.openapi.WXAPIFactory.SENT.size());
	}

	/**
	 * An article with no binding (bound on the Sina page, then the share screen), a club post
	 * once bound, and a thread after the binding expired (asked to bind again); post shares are
	 * counted with their thread.
	 */
	@Test
	public void weibo_bindsThenShares() {
		SlidingActivity main = ShareSteps.main();
		ChannelDetailActivity detail = article(main, 1207);
		detail.findViewById(R.id.share_btn).performClick();
		// With no access token after boot, choosing sina first asks for the account screen.
		// bindFor binds there and hands back to the detail screen, which then opens the share
		// screen.
		share(R.id.sina);
		bindFor(detail);
		WeiboShareActivity screen = open(WeiboShareActivity.class);
		assertEquals(ARTICLE_TEXT, text(screen, R.id.share_content));
		// The counter shows 140 minus the text length; for example, a 100-character text would
		// show 40.
		assertEquals("剩余" + (140 - ARTICLE_TEXT.length()) + "个字", text(screen, R.id.account_share_surplus_text));
		screen.findViewById(R.id.right_view).performClick();
		// right_view sends, and settle lets the upload run before the recorded requests are read.
		AppDriver.settle(1000);
		Weibo.Request sent = ShareSteps.weiboPosts().get(0);
		assertEquals(ARTICLE_TEXT, sent.params.getValue("status"));
		// pic is a local file path that must hold picture bytes.
		assertTrue(new File(sent.params.getValue("pic")).length() > 0);

		AppDriver.backTo(main);
		ShareSteps.tab(main, 1);
		ListView club = list(main.getWindow().getDecorView(), ClobPost.class);
		thread(club, "105").findViewById(R.id.share_ll).performClick();
		share(R.id.sina);
		// Once bound, sina opens the share screen directly, with no account screen in between.
		// This share is only opened and never sent.
		assertEquals("第一只包买什么好http://mobile.portal.example/bbs/thread/105 @时尚示例账号",
				text(open(WeiboShareActivity.class), R.id.share_content));

		// The login time is moved back 86401 seconds, one day and one second, so the binding
		// counts as expired and the next Sina share asks to bind again.
		SinaWeiboUtil.getInstance(ShareSteps.app()).setLoginTime(System.currentTimeMillis() - 86401 * 1000L);
		AppDriver.backTo(main);
		thread(club, "102").findViewById(R.id.content).performClick();
		PostDetailActivity post = open(PostDetailActivity.class);
		post.findViewById(R.id.post_share).performClick();
		share(R.id.sina);
		bindFor(post);
		screen = open(WeiboShareActivity.class);
		// The thread text joins title and post with CRLF, unlike the plain newline in the article
		// text.
		assertEquals("晒晒今天的通勤穿搭\r\n白衬衫加西裤。http://mobile.portal.example/bbs/thread/102 @时尚示例账号",
				text(screen, R.id.share_content));
		screen.findViewById(R.id.right_view).performClick();
		AppDriver.settle(1000);
		// Two uploads: the article and thread 102. Thread 105 was shown on the share screen but
		// never sent.
		assertEquals(2, ShareSteps.weiboPosts().size());
		List<Map<String, String>> stats = StubServer.store().received("165");
		// removeIf keeps, in their received order, only the recorded requests whose act is 11.
		// Thread 105 comes before 102 because its club share came first.
		stats.removeIf(m -> !"11".equals(m.get("act")));
		assertEquals("105", stats.get(0).get("p"));
		assertEquals("102", stats.get(1).get("p"));
	}

	/** Settings recommend the app to WeChat and (binding first) to Weibo; the account screen unbinds. */
	@Test
	public void recommend_fromSettings() {
		SlidingActivity main = ShareSteps.main();
		// sublayout6 opens the settings screen from the main screen.
		main.findViewById(R.id.sublayout6).performClick();
		SettingActivity settings = open(SettingActivity.class);
		// recomend_friend opens the share popup with the app's own title, description and home
		// link.
		settings.findViewById(R.id.recomend_friend).performClick();
		share(R.id.weixin);
		assertEquals(SendMessageToWX.Req.WXSceneSession, weixin().scene);
		assertEquals("推荐一个好玩的时尚应用", weixin().message.title);
		assertEquals("时尚资讯、美容、明星、生活，一手掌握，快来下载吧！", weixin().message.description);
		assertEquals("http://mobile.portal.example/", link(weixin()));

		// The share window is still the latest popup, so sina is tapped without opening it again.
		share(R.id.sina);
		bindFor(settings);
		WeiboShareActivity screen = open(WeiboShareActivity.class);
		screen.findViewById(R.id.right_view).performClick();
		AppDriver.settle(1000);
		Weibo.Request sent = ShareSteps.weiboPosts().get(0);
		// The recommendation status holds no link, only the title, description and mention.
		assertEquals("推荐一个好玩的时尚应用\n时尚资讯、美容、明星、生活，一手掌握，快来下载吧！ @时尚示例账号",
				sent.params.getValue("status"));
		assertTrue(new File(sent.params.getValue("pic")).length() > 0);

		AppDriver.backTo(settings);
		// shar_setting_rl opens the account screen, whose account_sina_bt unbinds while an account
		// is bound.
		settings.findViewById(R.id.shar_setting_rl).performClick();
		AccountActivity account = open(AccountActivity.class);
		assertEquals(Weibo.SCREEN_NAME, text(account, R.id.account_sina_name));
		account.findViewById(R.id.account_sina_bt).performClick();
		assertEquals("未绑定", text(account, R.id.account_sina_name));
		assertEquals("绑定", text(account, R.id.account_sina_bt));
		// After unbinding, the stored Sina state reads false.
		assertFalse(WeiboStateUtil.getSinaWeiboState(ShareSteps.app()));
		// Bound again from settings, the screen stays and shows the account.
		bind(account);
		assertEquals("解除绑定", text(account, R.id.account_sina_bt));
		assertEquals(Weibo.SCREEN_NAME, text(account, R.id.account_sina_name));
		assertFalse(account.isFinishing());
	}
}
