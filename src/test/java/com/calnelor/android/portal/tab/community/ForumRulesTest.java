/*
 * Checks the rules behind sending. These are the local five-character minimums, where trailing
 * spaces do not count, the banned-word answer, a stopped server and a thread that is gone. They
 * also cover replies paging into a second page and server answers that are empty, decimal, or a
 * message where a number was expected. start sets YokaConfig.user directly, so the reply box and
 * the editor open without a login step. serverBack starts StubServer again after every test,
 * because several tests stop it partway through.
 */
package com.calnelor.android.portal.tab.community;

import static com.calnelor.android.portal.tab.community.ForumDriver.*;
import static com.calnelor.android.portal.tab.community.ForumJobsTest.adapter;
import static com.calnelor.android.portal.tab.community.ForumJobsTest.last;
import static com.calnelor.android.portal.tab.community.ForumJobsTest.row;
import static com.calnelor.android.portal.tab.community.ForumJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The checks and server answers that replies and new threads rest on, and the paging of replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumRulesTest {

	@Before
	public void start() {
		AppDriver.boot();
		loggedOut();
		YokaConfig.user = new LoginUser("1", "test", "http://img1.cdn.example/pic/avatar-test-80x80.png");
	}

	@After
	public void serverBack() {
		// Runs even when a test failed while the server was stopped, so the next test finds it
		// running.
		StubServer.start();
	}

	/** Sends the reply box's text; the box is reopened from the row's reply icon when it has closed. */
	static void reply(View replyIcon, String message) {
		// The box closes after some outcomes, so it is reopened from the icon only when it is not
		// showing.
		if (!popup().isShowing()) {
			tap(replyIcon);
		}
		type(popup().getContentView().findViewById(R.id.send_post_subject), message);
		// The toast is cleared before sending so that until waits for this send's message, not an
		// earlier one.
		org.robolectric.shadows.ShadowToast.reset();
		tap(popup().getContentView().findViewById(R.id.send_post_ok));
		until(() -> toast() != null);
	}

	@Test
	public void clubReplyAnswers() throws Exception {
		SlidingActivity home = community();
		// call sends a code 178 request for a new thread by 小雨 in board 87. After the refresh the
		// feed therefore holds seven posts, with this one answered in row 0.
		call("178", "uid", "2", "username", "小雨", "fid", "87", "subject", "刚发的帖子", "message", "内容内容");
		PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.club_list_view);
		ClubListAdapter posts = adapter(feed);
		feed.setRefreshing(true);
		until(() -> posts.getCount() == 7);
		View icon = row(feed, 0).findViewById(R.id.msg_ll);
		tap(icon);
		// Of the next three replies only the banned-word one reaches the server. The short one is
		// refused locally and the third is sent while the server is stopped, hence sent + 1.
		int sent = StubServer.store().received("179").size();

		reply(icon, "ab   ");
		assertEquals("至少输入5个汉字、字母或数字", toast());
		reply(icon, "这里有违禁词啊");
		assertEquals("内容含违禁词", toast());
		StubServer.stop();
		reply(icon, "服务器不在了吗");
		assertEquals("网络异常", toast());
		StubServer.start();
		assertEquals(sent + 1, StubServer.store().received("179").size());
		StubServer.store().reset(); // the thread is gone
		reply(icon, "帖子已经没了吗");
		assertEquals("发送失败", toast());
		// The failed reply to the vanished thread is not added to the row's reply preview list.
		assertTrue(posts.getList().get(0).getPostlist().isEmpty());
	}

	@Test
	public void threadRepliesAndPages() throws Exception {
		SlidingActivity home = community();
		call("178", "uid", "2", "username", "小雨", "fid", "87", "subject", "刚发的帖子", "message", "内容内容");
		addReplies("107", 19); // 20 posts: one page
		home.startActivity(new Intent(home, PostDetailActivity.class).putExtra("tid", "107"));
		PostDetailActivity detail = (PostDetailActivity) AppDriver.follow();
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_list_view);
		until(() -> shown(detail).startsWith("小雨:"));
		assertEquals("1/1", text(detail, R.id.right_view));
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		AppDriver.advance(20); // scrolled to the end, where a frame lays out the list's footer
		assertEquals("无更多楼层", text(detail, R.id.load_more));
		tap(detail.findViewById(R.id.send_post));
		// The thread screen's send button is the icon reply uses to reopen the box.
		View icon = detail.findViewById(R.id.send_post);

		reply(icon, "ab   ");
		assertEquals("至少输入5个汉字、字母或数字", toast());
		reply(icon, "这里有违禁词啊");
		assertEquals("内容含违禁词", toast());
		StubServer.stop();
		reply(icon, "服务器不在了吗");
		// On this screen a stopped server gives 网络连接超时, while the club feed's reply box gives
		// 网络异常.
		assertEquals("网络连接超时", toast());
		StubServer.start();

		// The 21st post opens a second page, where the reply shows.
		reply(icon, "第二页的回复");
		assertEquals("发送成功", toast());
		// The reply becomes post 21 of a thread whose first page was full. The counter turns to
		// 1/2 while page one stays shown, so the reply appears only after pulling up to page two,
		// where it is the only post.
		until(() -> text(detail, R.id.right_view).equals("1/2"));
		assertFalse(shown(detail).contains("第二页的回复"));
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		AppDriver.settle(50);
		pull(list, false);
		until(() -> text(detail, R.id.right_view).equals("2/2"));
		assertEquals("test:第二页的回复|", shown(detail));

		// A like the server answers with a message in place of the count fails.
		StubServer.store().answer("175", "{\"State\": {\"Code\": 1, \"Msg\": \"\"}, \"Contents\": \"系统繁忙\"}");
		tap(detail.findViewById(R.id.post_like));
		// The test waits for the usage log entry that follows the like with a message answer.
		until(() -> ForumJobsTest.usageLog().contains("1003039"));

		StubServer.store().reset(); // the thread is gone
		reply(icon, "帖子已经没了吗");
		assertEquals("发送失败", toast());
	}

	/** A page that cannot be fetched after another page of the thread showed. */
	@Test
	public void threadPageThatFails() throws Exception {
		SlidingActivity home = community();
		addReplies("101", 20);
		home.startActivity(new Intent(home, PostDetailActivity.class).putExtra("tid", "101"));
		PostDetailActivity detail = (PostDetailActivity) AppDriver.follow();
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_list_view);
		until(() -> text(detail, R.id.right_view).equals("1/2"));
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		AppDriver.settle(50);
		pull(list, false);
		until(() -> text(detail, R.id.right_view).equals("2/2"));
		String second = shown(detail);

		// With the server stopped, going back a page fails with the offline toast. The counter and
		// the shown posts must stay on page two rather than clear.
		StubServer.stop();
		org.robolectric.shadows.ShadowToast.reset();
		list.getRefreshableView().setSelection(0);
		AppDriver.settle(50);
		pull(list, true);
		until(() -> "网络已断开，请检查网络设置".equals(toast()));
		assertEquals("2/2", text(detail, R.id.right_view));
		assertEquals(second, shown(detail));

		// Once the server is running again, the same pull reaches page one.
		StubServer.start();
		list.getRefreshableView().setSelection(0);
		AppDriver.settle(50);
		pull(list, true);
		until(() -> text(detail, R.id.right_view).equals("1/2"));
		assertTrue(shown(detail), shown(detail).contains("回复第0条"));
	}

	/** A reply or a new thread answered with an empty or a decimal number counts as not sent. */
	@Test
	public void emptyOrDecimalAnswers() throws Exception {
		SlidingActivity home = community();
		home.startActivity(new Intent(home, PostDetailActivity.class).putExtra("tid", "101"));
		PostDetailActivity detail = (PostDetailActivity) AppDriver.follow();
		until(() -> shown(detail).startsWith("小雨:"));
		View icon = detail.findViewById(R.id.send_post);
		tap(icon);
		// This reply is answered with an empty Contents, which the app must count as not sent.
		StubServer.store().answer("179", "{'Contents': ''}");
		reply(icon, "回复得到空的回答");
		assertEquals("发送失败", toast());

		// launch opens the editor directly for board 87, without going through the board screen.
		SendPostActivity send = AppDriver.launch(SendPostActivity.class,
				new Intent(home, SendPostActivity.class).putExtra("fid", "87"));
		type(send.findViewById(R.id.send_post_title), "周日早午餐推荐");
		type(send.findViewById(R.id.send_post_subject), "这家店的蛋很好吃");
		// Contents 1.5 is not a whole number, so the new thread counts as failed and the editor
		// stays open.
		StubServer.store().answer("178", "{'Contents': '1.5'}");
		tap(send.findViewById(R.id.right_view));
		until(() -> "发布失败".equals(toast()));
		assertFalse(send.isFinishing());
	}

	/** One of two pictures cannot be uploaded; sent again, the post carries the two pictures. */
	@Test
	public void newThreadOnePictureFails() throws Exception {
		SlidingActivity home = community();
		SendPostActivity send = AppDriver.launch(SendPostActivity.class,
				new Intent(home, SendPostActivity.class).putExtra("fid", "87"));
		type(send.findViewById(R.id.send_post_title), "周日早午餐推荐");
		type(send.findViewById(R.id.send_post_subject), "这家店的班尼迪克蛋很好吃");
		File dir = new File(Environment.getExternalStorageDirectory(), "服饰美容");
		// The folder is listed before picking so that the first picture's file can be found
		// afterwards as the one new file.
		List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
		pickPicture(send, send.findViewById(R.id.send_post_add_image));
		File first = Arrays.stream(dir.listFiles()).filter(f -> !before.contains(f)).findFirst().get();
		pickPicture(send, send.findViewById(R.id.send_post_add_image));
		byte[] picture = Files.readAllBytes(first.toPath());
		Files.write(first.toPath(), new byte[0]); // the upload of an empty file gets no image_id

		tap(send.findViewById(R.id.right_view));
		until(() -> "发布失败".equals(toast()));
		// A failed upload stops the post before any code 178 request is sent.
		assertTrue(StubServer.store().received("178").isEmpty());

		// Restoring the bytes lets the retry upload both pictures again, which gives three ids in
		// all. Index 0 comes from the good picture of the first attempt, and indexes 1 and 2 come
		// from the retry; those two are what the post carries.
		Files.write(first.toPath(), picture);
		org.robolectric.shadows.ShadowToast.reset();
		tap(send.findViewById(R.id.right_view));
		until(send::isFinishing);
		assertEquals("发布成功", toast());
		List<String> ids = StubServer.store().uploadedImageIds();
		assertEquals(3, ids.size());
		List<String> sent = Arrays.asList(last("178").get("image").split(","));
		assertEquals(2, sent.size());
		assertTrue(sent.toString(), sent.containsAll(ids.subList(1, 3)));
	}

	@Test
	public void newThreadAnswers() throws Exception {
		SlidingActivity home = community();
		home.startActivity(new Intent(home, ForumPostActivity.class).putExtra("fid", "87").putExtra("name", "生活家"));
		ForumPostActivity board = (ForumPostActivity) AppDriver.follow();
		tap(board.findViewById(R.id.right_view));
		SendPostActivity send = (SendPostActivity) AppDriver.follow();
		View go = send.findViewById(R.id.right_view);
		type(send.findViewById(R.id.send_post_title), "短标题   ");
		type(send.findViewById(R.id.send_post_subject), "这家店的蛋很好吃");
		// The title's trailing spaces do not count, so it is under five characters and the editor
		// refuses it before any request.
		tap(go);
		assertEquals("添加标题至少5个汉字，字母或数字", toast());
		type(send.findViewById(R.id.send_post_title), "周日早午餐推荐");
		type(send.findViewById(R.id.send_post_subject), "好吃   ");
		tap(go);
		assertEquals("添加内容至少5个汉字，字母或数字", toast());
		assertTrue(StubServer.store().received("178").isEmpty());

		// The banned word is caught by the server, so this is the first code 178 request.
		type(send.findViewById(R.id.send_post_subject), "这家店有违禁词");
		tap(go);
		until(() -> "内容含违禁词".equals(toast()));

		// A picture that cannot be uploaded stops the post.
		pickPicture(send, send.findViewById(R.id.send_post_add_image));
		type(send.findViewById(R.id.send_post_subject), "这家店的蛋很好吃");
		StubServer.stop();
		tap(go);
		until(() -> "发布失败".equals(toast()));
		StubServer.start();
		// The count is still one, the banned-word attempt, because the failed upload stopped this
		// post before its request.
		assertEquals(1, StubServer.store().received("178").size());
		assertFalse(send.isFinishing());

		// Sent again, the post is numbered; the number goes with the statistics.
		tap(go);
		until(send::isFinishing);
		assertEquals("发布成功", toast());
		until(() -> StubServer.store().received("165").stream().anyMatch(p -> "10".equals(p.get("act"))));
		// The statistics request with act 10 carries the new thread id 107 and user id 1 from
		// start.
		assertTrue(StubServer.store().received("165").stream().anyMatch(p -> "10".equals(p.get("act"))
				&& "107".equals(p.get("p")) && "1".equals(p.get("userid"))));

		// A board that is gone refuses the post.
		SendPostActivity lost = AppDriver.launch(SendPostActivity.class,
				new Intent(home, SendPostActivity.class).putExtra("fid", "999"));
		type(lost.findViewById(R.id.send_post_title), "周日早午餐推荐");
		type(lost.findViewById(R.id.send_post_subject), "这家店的蛋很好吃");
		tap(lost.findViewById(R.id.right_view));
		// Waiting for the third code 178 request (banned word, success, this one) ensures the
		// failure came from the server's answer for fid 999.
		until(() -> "发布失败".equals(toast()) && StubServer.store().received("178").size() == 3);
		assertFalse(lost.isFinishing());
	}
}
