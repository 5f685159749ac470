/*
 * Drives the community tab through Robolectric the way a user would. Each test boots the app
 * logged out and opens screens with the ForumDriver and AppDriver helpers. It waits with until for
 * the asynchronous loads, then checks both the views and the requests recorded in StubServer's
 * store. The static helpers adapter, row, last, usageLog and shown are also imported by
 * ForumRulesTest, so changing them changes both classes. The expected numbers rest on the store's
 * starting data: six club posts, five boards, threads 101 and 106, and the next new thread being
 * 107.
 */
package com.calnelor.android.portal.tab.community;

import static com.calnelor.android.portal.tab.community.ForumDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.bean.ClobPost;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.bean.PdPost;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.StubServer;
import com.calnelor.stub.server.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The forum jobs (club feed, boards, a thread, a new thread) as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumJobsTest {

	@Before
	public void start() {
		// Every test starts from a freshly booted app with no user, so a test that replies either
		// goes through logInFor or sets YokaConfig.user itself.
		AppDriver.boot();
		loggedOut();
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist, so this
	 * unwraps it to the app's own adapter. T is erased, so a wrong type only fails with
	 * ClassCastException at the caller's assignment.
	 */
	static <T> T adapter(PullToRefreshListView list) {
		@SuppressWarnings("unchecked")
		T a = (T) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		return a;
	}

	/** The row showing item {@code index} of the list's adapter, scrolled into view. */
	static View row(PullToRefreshListView list, int index) {
		ListView l = list.getRefreshableView();
		// List position 0 is the header row, so adapter item index sits at list position index +
		// 1. Selecting that position scrolls it into view, and the 50 ms settle lets it lay out.
		l.setSelection(index + 1);
		AppDriver.settle(50);
		// getChildAt counts only attached children, starting from the first visible position. For
		// example, item 2 is position 3, and with first visible position 1 it is child 2.
		return l.getChildAt(index + 1 - l.getFirstVisiblePosition());
	}

	@Test
	public void clubFeed() throws Exception {
		SlidingActivity home = community();
		PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.club_list_view);
		ClubListAdapter posts = adapter(feed);
		// The first load of the feed is asynchronous, so the count is awaited before the six
		// starting posts are checked.
		until(() -> posts.getCount() > 0);
		assertEquals(6, posts.getCount());
		String first = texts(row(feed, 0));
		assertTrue(first, first.contains("面膜一周敷几次") && first.contains("小雨|两三次就够。"));

		// Fifteen more threads: a pull shows the first 20, "more" the last one.
		addThreads(15);
		// Scrolling to the top first is what lets pull(feed, true) act as a pull-down refresh.
		feed.getRefreshableView().setSelection(0);
		AppDriver.settle(50);
		pull(feed, true);
		// Six threads plus fifteen added make 21, so a refresh fills one page of 20, newest first,
		// with 新帖14 at its head.
		until(() -> posts.getCount() == 20);
		assertEquals("新帖14", ((ClobPost) posts.getItem(0)).getSubject());
		TextView more = (TextView) feed.getRefreshableView().findViewById(R.id.load_more);
		assertEquals(home.getString(R.string.load_more), more.getText().toString());
		// The load-more footer fetches the one remaining thread, and its label then switches to
		// the no-more text.
		tap(more);
		until(() -> posts.getCount() == 21);
		assertEquals("无更多帖子", more.getText().toString());

		// A tap on a post opens its thread.
		tap(row(feed, 2).findViewById(R.id.content));
		Intent open = AppDriver.nextStarted();
		assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
		// Row 2 is 新帖12 because the list runs newest first: 新帖14, 新帖13, 新帖12.
		assertEquals("新帖12", open.getStringExtra("post_subject"));
		assertEquals(posts.getList().get(2).getTid(), open.getStringExtra("tid"));

		// Replying asks to log in first; the reply box then opens for the same post.
		String tid = posts.getList().get(1).getTid();
		tap(row(feed, 1).findViewById(R.id.msg_ll));
		logInFor(home, Store.TEST_USER, Store.TEST_PASSWORD);
		PopupWindow box = popup();
		assertTrue(box.isShowing());
		type(box.getContentView().findViewById(R.id.send_post_subject), "这张图好看吗");
		pickPicture(home, box.getContentView().findViewById(R.id.send_post_camera));
		// The clock is moved on before the box is looked up again, and the picture row is checked
		// only after that wait.
		AppDriver.advance(1100);
		box = popup();
		assertEquals(View.VISIBLE, box.getContentView().findViewById(R.id.send_post_icon_ll).getVisibility());
		tap(box.getContentView().findViewById(R.id.send_post_ok));
		until(() -> "发送成功".equals(toast()));
		// Element 0 of the thread's posts array is the opening post, so the new reply is element
		// 1.
		JsonObject reply = StubServer.store().thread(tid).getAsJsonArray("posts").get(1).getAsJsonObject();
		assertEquals(Store.TEST_USER, reply.get("username").getAsString());
		assertTrue(reply.toString(), reply.get("post_content").getAsString().contains("这张图好看吗")
				&& reply.get("post_content").getAsString().contains("/attachment/8001"));
		// The first uploaded picture gets id 8001; the reply request carries it as image, and the
		// post content embeds it as an attachment path.
		assertEquals("8001", StubServer.store().received("179").get(0).get("image"));
		// Rows show reply previews as user|text, as with 小雨|两三次就够。 in the first row.
		assertTrue(texts(row(feed, 1)).contains("test|这张图好看吗"));

		// Liking counts up on the row and at the server.
		TextView like = (TextView) row(feed, 1).findViewById(R.id.club_love_ll);
		tap(like);
		// The row's count changes on the tap itself. The server's count, the statistics request
		// with act 8 for this tid, and the log entry are then awaited separately.
		assertEquals("1", like.getText().toString());
		until(() -> StubServer.store().thread(tid).get("likes").getAsInt() == 1);
		until(() -> StubServer.store().received("165").stream().anyMatch(p -> "8".equals(p.get("act")) && tid.equals(p.get("p"))));
		until(() -> usageLog().contains("1003038")); // a like that took
	}

	/**
	 * A refresh still running when "more" is tapped or a reply is sent, and a row that showed
	 * replies taking a post that comes without a reply list.
	 */
	@Test
	public void clubFeedRefreshAndMoreTogether() throws Exception {
		SlidingActivity home = community();
		PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.club_list_view);
		ClubListAdapter posts = adapter(feed);
		until(() -> posts.getCount() > 0);
		addThreads(15);
		feed.getRefreshableView().setSelection(0);
		AppDriver.settle(50);
		pull(feed, true);
		until(() -> posts.getCount() == 20);

		// setRefreshing(true) starts a refresh in code, so the load-more click below overlaps a
		// running refresh.
		feed.setRefreshing(true);
		feed.getRefreshableView().findViewById(R.id.load_more).performClick();
		// Waiting for at least 21 rather than exactly 21 lets the wait end even if rows were
		// appended twice. The exact count, the distinct tids and the hidden header, checked after
		// settling, are what catch a double append or a header left showing.
		until(() -> posts.getCount() >= 21);
		AppDriver.settle(500);
		assertEquals(21, posts.getCount());
		assertEquals(21, posts.getList().stream().map(ClobPost::getTid).distinct().count());
		assertFalse(feed.isHeaderShown());

		// A reply to the 21st post sent while a refresh, back to the first 20, is still running.
		YokaConfig.user = new LoginUser("1", "test", "http://img1.cdn.example/pic/avatar-test-80x80.png");
		String tid = posts.getList().get(20).getTid();
		// With YokaConfig.user already set, the reply icon opens the box directly, without the
		// login step.
		tap(row(feed, 20).findViewById(R.id.msg_ll));
		type(popup().getContentView().findViewById(R.id.send_post_subject), "最后一个帖子的回复");
		// This refresh replaces the list with the first 20 posts, so the 21st post, the one being
		// answered, drops out. The reply must still carry the tid captured before it.
		feed.setRefreshing(true);
		popup().getContentView().findViewById(R.id.send_post_ok).performClick();
		until(() -> "发送成功".equals(toast()));
		assertEquals(tid, last("179").get("tid"));
		assertEquals(20, posts.getCount());
		assertFalse(feed.isHeaderShown());

		// The refresh may reorder the rows, so the post 面膜一周敷几次 is found by its subject rather
		// than by its position.
		int i = 0;
		while (!"面膜一周敷几次".equals(posts.getList().get(i).getSubject())) {
			i++;
		}
		String replies = texts(row(feed, i));
		assertTrue(replies, replies.contains("两三次就够。"));
		// A post parsed from JSON with no postlist field replaces the data behind a row that
		// showed replies. The row must then drop the old reply text rather than keep it.
		posts.getList().set(i, new Gson().fromJson("{\"tid\":\"999\",\"subject\":\"还没有回复的帖子\"}", ClobPost.class));
		posts.notifyDataSetChanged();
		AppDriver.settle(50);
		String bare = texts(row(feed, i));
		assertTrue(bare, bare.contains("还没有回复的帖子") && !bare.contains("两三次就够。"));
	}

	/** A picture chosen for one post's reply stays with that post while another post is answered. */
	@Test
	public void clubReplyDraftPictures() throws Exception {
		YokaConfig.user = new LoginUser("1", "test", "http://img1.cdn.example/pic/avatar-test-80x80.png");
		SlidingActivity home = community();
		PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.club_list_view);
		ClubListAdapter posts = adapter(feed);
		until(() -> posts.getCount() > 0);
		// a and b are the tids of the first two rows, used to tell which thread each reply went
		// to.
		String a = posts.getList().get(0).getTid();
		String b = posts.getList().get(1).getTid();

		tap(row(feed, 0).findViewById(R.id.msg_ll));
		pickPicture(home, popup().getContentView().findViewById(R.id.send_post_camera));
		AppDriver.advance(1100);
		// The box is closed without sending, leaving the picked picture with post a.
		popup().dismiss();

		tap(row(feed, 1).findViewById(R.id.msg_ll));
		type(popup().getContentView().findViewById(R.id.send_post_subject), "第二个帖子的图");
		pickPicture(home, popup().getContentView().findViewById(R.id.send_post_camera));
		AppDriver.advance(1100);
		tap(popup().getContentView().findViewById(R.id.send_post_ok));
		until(() -> "发送成功".equals(toast()));
		assertEquals(b, last("179").get("tid"));

		// The earlier success toast is cleared so that the next until waits for a new one.
		ShadowToast.reset();
		tap(row(feed, 0).findViewById(R.id.msg_ll));
		// The reopened box for post a still shows the picture picked for it, even though post b's
		// reply used another picture.
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.send_post_icon_ll).getVisibility());
		type(popup().getContentView().findViewById(R.id.send_post_subject), "第一个帖子的图");
		tap(popup().getContentView().findViewById(R.id.send_post_ok));
		until(() -> "发送成功".equals(toast()));
		assertEquals(a, last("179").get("tid"));
		// Two uploads with different files show that each post kept its own picture. Post a's
		// picture was uploaded second, so its id is index 1 of the uploaded ids.
		List<Map<String, String>> uploads = StubServer.store().received("176");
		assertEquals(2, uploads.size());
		assertFalse(uploads.get(0).get("file").equals(uploads.get(1).get("file")));
		assertEquals(StubServer.store().uploadedImageIds().get(1), last("179").get("image"));
	}

	/** The usage log file the app is writing. */
	static String usageLog() {
		// The log's path is stored under file_path in the YokaSP preferences. A missing path or an
		// unreadable file yields an empty string, so callers poll with until instead of failing on
		// the first read.
		String path = app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE).getString("file_path", null);
		try {
			return path == null ? "" : new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** The last request with this code that reached the stand-in. */
	static Map<String, String> last(String code) {
		// With no request of this code received, all.size() - 1 is -1 and get throws
		// IndexOutOfBoundsException.
		List<Map<String, String>> all = StubServer.store().received(code);
		return all.get(all.size() - 1);
	}

	/**
	 * Finds a board page's fragment by the tag FragmentPagerAdapter gives it: android:switcher:,
	 * the pager id, then the page index. Page 0 is the newest list and page 1 the busiest, as
	 * boardList uses them.
	 */
	static PullToRefreshListView page(ForumPostActivity board, int page) {
		return ((ForumFragment) board.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.forum_list_view_pager + ":" + page)).forum_listview;
	}

	/** The board list (second page of the community tab), loaded. */
	static PullToRefreshListView boards(SlidingActivity home) {
		// The count includes the header row, so 1 + 5 means five boards have loaded.
		tap(home.findViewById(R.id.plate));
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.plate_listview);
		until(() -> list.getRefreshableView().getCount() == 1 + 5);
		return list;
	}

	/**
	 * A board's refresh still running when "more" is tapped, and the board's tabs after another
	 * board was open over it.
	 */
	@Test
	public void boardRefreshMoreAndTabs() throws Exception {
		SlidingActivity home = community();
		addThreads(20);
		PullToRefreshListView list = boards(home);
		tap(row(list, 0).findViewById(R.id.rl));
		ForumPostActivity board = (ForumPostActivity) AppDriver.follow();
		PullToRefreshListView newest = page(board, 0);
		FourmListAdapter posts = adapter(newest);
		until(() -> posts.getCount() == 20);
		newest.setRefreshing(true);
		newest.getRefreshableView().findViewById(R.id.load_more).performClick();
		// 22 is the 20 added threads plus the board's two starting threads. All of them must be
		// distinct after the overlapping refresh and load-more.
		until(() -> posts.getCount() >= 22);
		AppDriver.settle(500);
		assertEquals(22, posts.getCount());
		assertEquals(22, posts.getList().stream().map(p -> p.getTid()).distinct().count());
		assertFalse(newest.isHeaderShown());

		// A second board, fid 87, is opened over this one and closed again. Afterwards a tap on
		// forum_plate must still move this board's pager to page 1.
		board.startActivity(new Intent(board, ForumPostActivity.class).putExtra("fid", "87").putExtra("name", "生活家"));
		AppDriver.follow();
		AppDriver.back();
		tap(board.findViewById(R.id.forum_plate));
		assertEquals(1, ((ViewPager) board.findViewById(R.id.forum_list_view_pager)).getCurrentItem());
	}

	/** Leaving a board while its lists are still being fetched. */
	@Test
	public void boardLeftWhileLoading() throws Exception {
		SlidingActivity home = community();
		List<Runnable> held = new ArrayList<Runnable>();
		// overrideExecutor collects AsyncTask work in held instead of running it. The board starts
		// its fetches and is left with back, and the tasks run only afterwards.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			home.startActivity(new Intent(home, ForumPostActivity.class).putExtra("fid", "36").putExtra("name", "美容护肤"));
			AppDriver.follow();
			AppDriver.back();
		} finally {
			// This is reset in finally so a failure above cannot leave later tasks collected and
			// never run.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Counted before the held tasks run, so asked + 2 below is the two list fetches of the
		// board that was left.
		int asked = StubServer.store().received("173").size();
		Throwable[] crash = new Throwable[1];
		// The held tasks run on their own thread. Any throwable is kept in crash and asserted on
		// the test thread, because an exception on that thread would not fail the test by itself.
		Thread fetch = new Thread(() -> {
			try {
				held.forEach(Runnable::run);
			} catch (Throwable t) {
				crash[0] = t;
			}
		});
		fetch.start();
		fetch.join();
		assertNull(crash[0]);
		assertEquals(asked + 2, StubServer.store().received("173").size());
		// The settle gives results posted to the main looper a chance to run before the test ends.
		AppDriver.settle(300);
	}

	/** What the thread screen lists: each row's user and text. */
	static String shown(PostDetailActivity detail) {
		// Rows are joined as username:content| so that tests can match one post exactly with its
		// bar, e.g. 阿杰:回复第14条|.
		StringBuilder b = new StringBuilder();
		PostDetaiListViewAdapter a = adapter((PullToRefreshListView) detail.findViewById(R.id.post_detail_list_view));
		for (PdPost p : a.getList()) {
			b.append(p.getUsername()).append(':').append(p.getPost_content()).append('|');
		}
		return b.toString();
	}

	@Test
	public void boardList() throws Exception {
		PullToRefreshListView list = boards(community());
		assertTrue(texts(row(list, 0)).contains("美容护肤"));
		assertTrue(texts(row(list, 4)).contains("奢品鉴赏"));
		tap(row(list, 0).findViewById(R.id.rl));
		ForumPostActivity board = (ForumPostActivity) AppDriver.follow();
		assertEquals("美容护肤", text(board, R.id.center_view));
		FourmListAdapter newest = adapter(page(board, 0));
		FourmListAdapter busiest = adapter(page(board, 1));
		until(() -> newest.getCount() == 2 && busiest.getCount() == 2);
		// Both lists hold the same two threads in different orders: 106 leads newest and 101 leads
		// busiest.
		assertEquals("106", newest.getList().get(0).getTid());
		assertEquals("101", busiest.getList().get(0).getTid());
		assertTrue(texts(row(page(board, 0), 1)).contains("求推荐油皮用的防晒"));
		// Choosing the second row of the list (after its hidden header row) opens that thread.
		ListView l = page(board, 0).getRefreshableView();
		// Item 1 sits at list position 2 because of the header, and 1 is passed as its id. The
		// opened thread 101 is item 1 of the newest list, after 106.
		l.performItemClick(row(page(board, 0), 1), 2, 1);
		Intent open = AppDriver.nextStarted();
		assertEquals("101", open.getStringExtra("tid"));
		assertEquals("求推荐油皮用的防晒", open.getStringExtra("post_subject"));
	}

	@Test
	public void thread() throws Exception {
		SlidingActivity home = community();
		addReplies("101", 20);
		PullToRefreshListView feed = (PullToRefreshListView) home.findViewById(R.id.club_list_view);
		// 8 is the six feed posts plus two extra list rows, the header and the load-more footer.
		until(() -> feed.getRefreshableView().getCount() == 8);
		tap(row(feed, 5).findViewById(R.id.content));
		PostDetailActivity detail = (PostDetailActivity) AppDriver.follow();
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.post_detail_list_view);
		until(() -> text(detail, R.id.right_view).equals("1/2"));
		assertEquals("求推荐油皮用的防晒", text(detail, R.id.post_detail_title));
		assertEquals("美容护肤", text(detail, R.id.post_detail_fname));
		assertEquals("24 评论", text(detail, R.id.post_detail_eva));
		// Page one holds 20 posts: the opening post, four earlier replies and 回复第0条 to 回复第14条.
		// That leaves 回复第15条 to 回复第19条 for page two, and the 24 comments are those 4 + 20 replies.
		assertTrue(shown(detail), shown(detail).startsWith("小雨:") && shown(detail).contains("阿杰:回复第14条|")
				&& !shown(detail).contains("回复第15条"));

		// Pulling up at the end shows the next page, the last one.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
		AppDriver.settle(50);
		// pull(list, false) is the pull-up at the bottom, and it replaces the list with the next
		// page rather than appending to it.
		pull(list, false);
		until(() -> text(detail, R.id.right_view).equals("2/2"));
		assertTrue(shown(detail), shown(detail).startsWith("阿杰:回复第15条|") && shown(detail).contains("回复第19条"));
		assertEquals("无更多楼层", text(detail, R.id.load_more));

		// Replying asks to log in first; the reply, with its picture, then shows on this page.
		tap(detail.findViewById(R.id.send_post));
		logInFor(detail, Store.TEST_USER, Store.TEST_PASSWORD);
		View box = popup().getContentView();
		type(box.findViewById(R.id.send_post_subject), "说得很对呀");
		pickPicture(detail, box.findViewById(R.id.send_post_camera));
		AppDriver.advance(1100);
		box = popup().getContentView();
		tap(box.findViewById(R.id.send_post_ok));
		until(() -> shown(detail).contains("说得很对呀"));
		assertEquals("发送成功", toast());
		assertTrue(shown(detail), shown(detail).contains("test:|") && shown(detail).contains("/attachment/8001"));
		Map<String, String> sent = last("179");
		assertEquals("101", sent.get("tid"));
		// 36 is the board 美容护肤 that the thread names in its tag, as the tag's intent below
		// confirms.
		assertEquals("36", sent.get("fid"));

		// Liking counts up.
		tap(detail.findViewById(R.id.post_like));
		// The label reads 6 right away, one above the thread's five likes, and only then is the
		// server's count awaited.
		assertEquals("6 喜欢", text(detail, R.id.post_detail_like));
		until(() -> StubServer.store().thread("101").get("likes").getAsInt() == 6);

		// Pulling down at the top goes back a page.
		list.getRefreshableView().setSelection(0);
		AppDriver.settle(50);
		pull(list, true);
		until(() -> text(detail, R.id.right_view).equals("1/2"));
		assertTrue(shown(detail).contains("回复第0条"));

		// The board tag opens the board.
		tap(detail.findViewById(R.id.post_detail_tag_ll));
		Intent board = AppDriver.nextStarted();
		assertEquals(ForumPostActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("36", board.getStringExtra("fid"));
		assertEquals("美容护肤", board.getStringExtra("name"));
	}

	@Test
	public void newThread() throws Exception {
		PullToRefreshListView list = boards(community());
		// Row 2 is the board that starts with one thread; the thread posted here becomes 107, with
		// fid 87.
		tap(row(list, 2).findViewById(R.id.rl));
		ForumPostActivity board = (ForumPostActivity) AppDriver.follow();
		FourmListAdapter newest = adapter(page(board, 0));
		until(() -> newest.getCount() == 1);

		// The post button asks to log in first, then opens the editor.
		tap(board.findViewById(R.id.right_view));
		logInFor(board, Store.TEST_USER, Store.TEST_PASSWORD);
		SendPostActivity send = (SendPostActivity) AppDriver.follow();
		type(send.findViewById(R.id.send_post_title), "周日早午餐推荐");
		type(send.findViewById(R.id.send_post_subject), "这家店的班尼迪克蛋很好吃");
		// Two pictures mean two upload requests, code 176, whose ids 8001 and 8002 must both
		// appear in the thread's HTML.
		pickPicture(send, send.findViewById(R.id.send_post_add_image));
		pickPicture(send, send.findViewById(R.id.send_post_add_image));
		tap(send.findViewById(R.id.right_view));
		// The editor finishes only when the post succeeds, so isFinishing is the signal to wait
		// on.
		until(send::isFinishing);
		assertEquals("发布成功", toast());

		JsonObject t = StubServer.store().thread("107");
		assertEquals("周日早午餐推荐", t.get("subject").getAsString());
		assertEquals("87", t.get("fid").getAsString());
		String html = t.getAsJsonArray("posts").get(0).getAsJsonObject().get("post_content").getAsString();
		assertTrue(html, html.contains("这家店的班尼迪克蛋很好吃") && html.contains("8001") && html.contains("8002"));
		assertEquals(2, StubServer.store().received("176").size());

		// Back on the board, the new thread heads the list.
		AppDriver.back();
		// A pull-down refresh brings the board's count from one to two.
		pull(page(board, 0), true);
		until(() -> newest.getCount() == 2);
		assertEquals("周日早午餐推荐", newest.getList().get(0).getSubject());
	}
}
