/*
 * Runs the app's news features end to end under Robolectric against StubServer: start and launch
 * ad, channel lists, articles, pictures, pictorials, topics, likes and the vision tab. The static
 * helpers at the top are also used by NewsRulesTest. They launch screens, find views by the text
 * they show, tap and drag, let time pass while drawing, and read the intents the app started and
 * the requests StubServer's store received by code. A test typically acts, waits with
 * AppDriver.settle or advance, consumes started intents with started(), and checks views, intent
 * extras and received request parameters.
 */
package com.calnelor.android.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.slidingview.ui.CenterFragment;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/** The news jobs run as a user runs them, from the launcher or the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsJobsTest {

	// ---- helpers shared with NewsRulesTest ----

	static Context app() {
		// The Robolectric application, used for resources, preferences, system services and the
		// package manager.
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen with the first channel page loaded. */
	static SlidingActivity main() {
		// Boots AppDriver before every launch; the tests count on the 2500 ms settle for the first
		// channel page and its pictures.
		AppDriver.boot();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2500);
		return main;
	}

	/** The channel page at this position of the tab strip, by the tag its pager gave it. */
	static ChannelFragment page(int position) {
		// The tag is the one FragmentPagerAdapter gives its pages: "android:switcher:", the
		// pager's view id, and the position. A page resolves only once the pager has created it;
		// otherwise the cast result is null.
		return (ChannelFragment) CenterFragment.getInstance().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	/** The latest started activity of this class, skipping others started after it (the update dialog). */
	static Intent started(Class<?> type) {
		// Each nextStarted call consumes an intent, so skipped intents are gone for later calls;
		// when the queue runs out (null), the AssertionError fails the test.
		for (Intent i; (i = AppDriver.nextStarted()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + type.getSimpleName());
	}

	/**
	 * Launches the activity from the intent the app last started for it, so the app's extras reach
	 * it, then settles 1500 ms.
	 */
	static <T extends Activity> T open(Class<T> type) {
		T a = AppDriver.launch(type, started(type));
		AppDriver.settle(1500);
		return a;
	}

	/** Texts of the shown TextViews under v, in order. */
	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		// A view that is not VISIBLE contributes nothing, nor do any of its children, so collapsed
		// sections drop out of the list.
		if (v.getVisibility() != View.VISIBLE) {
			return l;
		}
		// Empty texts are skipped, so blank labels never appear as entries.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			l.add(((TextView) v).getText().toString());
		}
		// Depth first, children in index order, which gives the reading order of a layout.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	/** The first view under v that shows this text, or null. */
	static View withText(View v, String text) {
		// Unlike texts(), visibility is not checked, so a hidden view showing the text can be
		// returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the list row of the article with this title (scrolled to if need be), as the list reports a tap. */
	static void tapRow(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Data && title.equals(((Data) item).getTitle())) {
				// The row view's index is the item's position minus the first visible position:
				// for example, item 7 with rows shown from 5 on is child 2.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the nearest clickable view around the one showing this text. */
	static void tap(View root, String text) {
		View v = withText(root, text);
		assertNotNull(text, v);
		// Climbs parents until one is clickable, so tapping a label clicks the row or button that
		// holds it.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** A finger drag over v from (x0,y0) to (x1,y1) in ten steps of 10 ms. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t; event times step 10 ms, and the up comes 110 ms after
		// the down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i lies i/10 of the way along: from x 600 to 60, step 5 is at 330, and step 10
			// already reaches (x1, y1).
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Lets time pass frame by frame with the screen drawn each frame, as on a phone (a swiped pager settles on its frames). */
	static void frames(Activity a, int ms) {
		View decor = a.getWindow().getDecorView();
		// Every frame draws the decor into one off-screen bitmap of the window's size, so drawing
		// code runs as on screen. The window needs a non-zero size, since createBitmap rejects 0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Frames of 16 ms, rounded up: 500 ms runs 32 frames, 512 ms in all.
		for (int t = 0; t < ms; t += 16) {
			AppDriver.advance(16);
			decor.draw(canvas);
		}
	}

	/**
	 * The parameter maps StubServer's store kept for requests with this code; the tests read index
	 * 0 as the first and size - 1 as the latest.
	 */
	static List<Map<String, String>> received(String code) {
		return StubServer.store().received(code);
	}

	/** Width of the picture the view shows, 0 for none. */
	static int pictureWidth(ImageView v) {
		// Anything but a BitmapDrawable, such as a GIF drawable or a colour, counts as 0.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	// ---- the jobs ----

	/** First start splash then main; a later start shows the launch ad for its time, a tap opens its link. */
	@Test
	public void launch() {
		AppDriver.boot();
		// Removes the ad picture kept from an earlier run, so the later start below must fetch it
		// again.
		new File(Directory.ENTRANCE_AD, "launch7-720x1280.jpg").delete();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		AppDriver.launch(LoadActivity.class, launcher);
		AppDriver.settle(300);
		// 300 + 1400 ms after launch nothing has started yet, and 100 ms later the main screen
		// has, so the splash ends between 1700 and 1800 ms.
		AppDriver.advance(1400);
		assertNull(AppDriver.nextStarted());
		AppDriver.advance(100);
		started(SlidingActivity.class);
		// A first start sends no launch ad request (code 115).
		assertTrue(received("115").isEmpty());

		// A later start: the ad is fetched and its picture downloaded, then shown.
		AppDriver.launch(LoadActivity.class, launcher);
		AppDriver.settle(1500);
		AppDriver.advance(1000);
		// Exactly one ad request for the later start.
		assertEquals(1, received("115").size());
		Intent toAd = started(EntranceAdActivity.class);
		EntranceAdActivity ad = AppDriver.launch(EntranceAdActivity.class, toAd);
		AppDriver.settle(500);
		// 720 px is this configuration's screen width: 360 dp at xhdpi's factor of 2.
		assertEquals(720, pictureWidth((ImageView) ad.findViewById(R.id.entrance_ad_bg)));
		// Showing the ad sends request 123 with the ad id and pointId 7, and hits the ad's show
		// tracking address.
		Map<String, String> show = received("123").get(0);
		assertEquals("7", show.get("advid"));
		assertEquals("7", show.get("pointId"));
		assertTrue(StubServer.store().trackHits().contains("http://mobile.portal.example/track/ad-show?id=7"));
		// The ad stays between 3900 and 4000 ms after the 500 ms settle before the main screen
		// starts.
		AppDriver.advance(3900);
		assertNull(AppDriver.nextStarted());
		AppDriver.advance(100);
		started(SlidingActivity.class);

		// Tapping the ad opens its link over the main screen.
		ad = AppDriver.launch(EntranceAdActivity.class, toAd);
		ad.findViewById(R.id.entrance_ad_bg).performClick();
		AppDriver.settle(500);
		// The tap starts BuildinWebViewActivity on the ad's link and also starts the main screen.
		assertEquals("http://mobile.portal.example/spread/ad7", started(BuildinWebViewActivity.class).getStringExtra("url"));
		started(SlidingActivity.class);
		// The tap reports pointId 8, where the show reported 7.
		assertEquals("8", received("123").get(received("123").size() - 1).get("pointId"));
		assertTrue(StubServer.store().trackHits().contains("http://mobile.portal.example/track/ad-click?id=7"));
	}

	/** The news tab: channels, focus gallery turning, titles and pictures, pull, more, read colour. */
	@Test
	public void channelArticles() {
		SlidingActivity main = main();
		View strip = main.findViewById(R.id.indicator);
		// The seven tabs in strip order, as texts() reads them.
		assertEquals(Arrays.asList("精华", "时装", "美容", "明星", "男人", "生活", "奢品"), texts(strip));
		ChannelFragment p = page(0);
		ListView list = p.listview;
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("春季衬衫的五种穿法") && shown.contains("动图：三秒学会丝巾系法"));
		// The first channel page holds five articles.
		assertEquals(5, p.channelData.dataList.size());
		AppDriver.settle(1500);
		assertEquals(202, pictureWidth((ImageView) list.getChildAt(2).findViewById(R.id.image)));

		// The focus gallery turns by itself after the server's first interval.
		int focus = p.focusAdapter.getRealPosition(p.gallery.getSelectedItemPosition());
		// 3500 ms without touching the gallery moves it one item on, compared through
		// getRealPosition.
		AppDriver.advance(3500);
		assertEquals(focus + 1, p.focusAdapter.getRealPosition(p.gallery.getSelectedItemPosition()));

		// "More" adds the next page; the short page hides the button.
		View footer = p.listAdapter.getFooterView();
		footer.findViewById(R.id.load_more).performClick();
		AppDriver.settle(1500);
		assertEquals(7, p.channelData.dataList.size());
		// Two articles came back (5 to 7), and the request carried previd 1203; the footer's
		// layout is gone afterwards.
		assertEquals("1203", received("151").get(received("151").size() - 1).get("previd"));
		assertEquals(View.GONE, footer.findViewById(R.id.layout).getVisibility());

		// Pulling down asks for the first page again.
		int asked = received("151").size();
		list.setSelection(0);
		AppDriver.settle(200);
		// A 600 px downward drag, from y 200 to 800, over the pull-to-refresh view with the list
		// at its top.
		drag(p.ptrListview, 300, 200, 300, 800);
		AppDriver.settle(1500);
		assertEquals(asked + 1, received("151").size());
		// The refresh asks with previd 0 and replaces the list, so 7 articles drop back to 5.
		assertEquals("0", received("151").get(asked).get("previd"));
		assertEquals(5, p.channelData.dataList.size());

		// A read article's title takes the read colour.
		tapRow(list, "动图：三秒学会丝巾系法");
		// position is the tapped article's index in the list the detail screen gets, here 1.
		assertEquals(1, started(ChannelDetailActivity.class).getIntExtra("position", -1));
		// The rows are rebound so the title colours are read after the tap.
		p.listAdapter.notifyDataSetChanged();
		AppDriver.settle(200);
		int read = app().getResources().getColor(R.color.data_list_summary);
		// The read title takes data_list_summary, and the unread one some other colour.
		assertEquals(read, ((TextView) withText(list, "动图：三秒学会丝巾系法")).getCurrentTextColor());
		assertFalse(read == ((TextView) withText(list, "春季衬衫的五种穿法")).getCurrentTextColor());
	}

	/** Opens the main screen's first channel and taps the article with this title. */
	static ChannelDetailActivity article(String title) {
		// Boots and launches a fresh main screen, then opens the detail from the intent that the
		// row tap started.
		main();
		tapRow(page(0).listview, title);
		return open(ChannelDetailActivity.class);
	}

	/** Text and pictures, a GIF, the neighbour, the foot's topic, news, channel and forum threads, page views. */
	@Test
	public void article() {
		ChannelDetailActivity detail = article("春季衬衫的五种穿法");
		ChannelDetailsItemFragment shown = detail.getCurrentFragment();
		List<String> body = texts(shown.getView());
		assertTrue(body.toString(), body.contains("白衬衫是衣橱里最百搭的单品。") && body.contains("搭配阔腿裤，干练又轻松。"));
		ImageView picture = (ImageView) ((ListView) shown.getView().findViewById(R.id.detail_list_view)).getChildAt(2)
				.findViewById(R.id.detail_image);
		assertEquals(720, pictureWidth(picture));
		// The first page view reports category 12 and the article id 1207.
		Map<String, String> pv = StubServer.store().pageViews().get(0);
		assertEquals("12", pv.get("acate"));
		assertEquals("1207", pv.get("apostid"));

		// Each footer tap starts its own screen, and started() consumes that intent, so the next
		// tap is matched on its own intent.
		tap(shown.footer, "春日穿搭专题");
		assertEquals(5, started(TopicActivity.class).getIntExtra("stid", 0));
		tap(shown.footer, "风衣的正确打开方式");
		Intent news = started(ChannelDetailActivity.class);
		// The related news opens with a whole list plus a position; the item at that position is
		// article 201.
		assertEquals(201, ((ArrayList<Data>) news.getSerializableExtra("list"))
				.get(news.getIntExtra("position", -1)).getId());
		tap(shown.footer, "精华频道");
		// The channel link goes back to the main screen with channelID 12.
		assertEquals(12, started(SlidingActivity.class).getIntExtra("channelID", 0));

		// Swiping shows the neighbour, whose GIF plays through GifImageView.
		drag(detail.findViewById(R.id.detail_list_view_pager), 600, 600, 60, 600);
		frames(detail, 500);
		AppDriver.settle(2500);
		ChannelDetailsItemFragment next = detail.getCurrentFragment();
		assertEquals(1206, next.data.getId());
		// Reaching neighbour 1206 sends a second page view, for that article.
		assertEquals("1206", StubServer.store().pageViews().get(1).get("apostid"));
		ImageView gif = (ImageView) ((ListView) next.getView().findViewById(R.id.detail_list_view)).getChildAt(2)
				.findViewById(R.id.detail_image);
		assertTrue(gif.getDrawable() instanceof GifDrawable);

		// The related news opens as an article of its own.
		ChannelDetailActivity related = AppDriver.launch(ChannelDetailActivity.class, news);
		AppDriver.settle(1500);
		assertTrue(texts(related.getCurrentFragment().getView()).contains("腰带系法决定气场。"));

		// An article of a channel with a forum board shows the board's recommended threads.
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		tap(main.findViewById(R.id.indicator), "时装");
		AppDriver.settle(2500);
		tapRow(page(1).listview, "本季流行色：薄荷绿");
		detail = open(ChannelDetailActivity.class);
		tap(detail.getCurrentFragment().footer, "晒晒今天的通勤穿搭");
		// The thread tap starts PostDetailActivity with thread id 102.
		assertEquals("102", started(com.calnelor.android.portal.tab.community.PostDetailActivity.class).getStringExtra("tid"));
	}

	/** An article's picture full screen: saving it writes the file and says so; back scrolls the article to it. */
	@Test
	public void articlePictures() {
		// Empties the save folder so that exactly one file is there after the save.
		File saved = new File(Directory.FAVOUTITE_DIR);
		for (File f : saved.exists() ? saved.listFiles() : new File[0]) {
			f.delete();
		}
		ChannelDetailActivity detail = article("春季衬衫的五种穿法");
		ListView body = (ListView) detail.getCurrentFragment().getView().findViewById(R.id.detail_list_view);
		// Child 2 of the body list is the picture row, as in article().
		body.getChildAt(2).findViewById(R.id.detail_image).performClick();
		Intent toPictures = started(ChannelDetailImageModelActivity.class);
		ChannelDetailImageModelActivity pictures = AppDriver.launch(ChannelDetailImageModelActivity.class, toPictures);
		AppDriver.settle(1500);
		// The pictures view is swiped to another picture before btn2 saves it.
		drag(pictures.findViewById(R.id.pager), 600, 600, 60, 600);
		frames(pictures, 500);
		AppDriver.settle(1000);
		pictures.findViewById(R.id.btn2).performClick();
		AppDriver.settle(1500);
		// One non-empty file, and a toast that starts with save_success and may carry more after
		// it.
		assertEquals(1, saved.listFiles().length);
		assertTrue(saved.listFiles()[0].length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.save_success)));

		pictures.finish();
		// Finishing hands result code 100 back to the article; on its return, the article's body
		// has row 5 as its first visible row.
		assertEquals(100, shadowOf(pictures).getResultCode());
		AppDriver.back(toPictures);
		frames(detail, 100);
		assertEquals(5, body.getFirstVisiblePosition());
	}

	/** A pictorial, its pages full screen and back to the same page; a gallery. */
	@Test
	public void pictorialAndGallery() {
		SlidingActivity main = main();
		tapRow(page(0).listview, "画报：海边的一天");
		DefaultScanPictorialActivity pictorial = open(DefaultScanPictorialActivity.class);
		android.widget.Gallery pages = (android.widget.Gallery) pictorial.findViewById(R.id.app_app_image_gallery);
		// The pictorial has two pages.
		assertEquals(2, pages.getCount());
		// Tapping page 1 opens the full-screen view at position 1.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		Intent toFull = started(FullscreenScanPictorialActivity.class);
		assertEquals(1, toFull.getIntExtra("position", -1));
		FullscreenScanPictorialActivity full = AppDriver.launch(FullscreenScanPictorialActivity.class, toFull);
		AppDriver.settle(1500);
		assertEquals("午后的海风", ((TextView) full.findViewById(R.id.fullscreen_caption)).getText().toString());
		// A left-to-right drag goes one page back, so the caption becomes the first page's.
		drag(full.findViewById(R.id.fullscreen_pager), 60, 600, 600, 600);
		frames(full, 500);
		assertEquals("清晨的沙滩", ((TextView) full.findViewById(R.id.fullscreen_caption)).getText().toString());
		AppDriver.back(toFull);
		AppDriver.settle(300);
		// On return the pictorial's gallery selects page 0, the page the full view ended on, not
		// the one it opened at.
		assertEquals(0, pages.getSelectedItemPosition());
		// Back at the main screen for the next row tap.
		AppDriver.backTo(main);

		tapRow(page(0).listview, "图集：街拍十二款夏日包袋");
		ImageGalleryDetailActivity gallery = open(ImageGalleryDetailActivity.class);
		assertEquals(3, ((android.widget.Gallery) gallery.findViewById(R.id.app_app_image_gallery)).getCount());
	}

	/** A special topic: its header picture and articles, pull to refresh, more. */
	@Test
	public void topic() {
		main();
		// Adds articles 502 to 505 ("50" followed by i + 1), each in topic 5, so the topic has a
		// further page.
		for (int i = 1; i <= 4; i++) {
			StubServer.store().addArticle("{'ID': 50" + (i + 1) + ", 'Cate': 0, 'Title': '周" + i + "搭配', 'CreationTime': '2024-05-0" + i
					+ " 09:00:00.000', 'Image': 'http://img1.cdn.example/pic/a50" + i + "-400x300.jpg', 'Topics': [5]}");
		}
		tapRow(page(0).listview, "专题：春日穿搭");
		TopicActivity topic = open(TopicActivity.class);
		AppDriver.settle(1000);
		// The topic request (157) asks for stid 5.
		assertEquals("5", received("157").get(0).get("stid"));
		// The header picture fills the 720 px screen width.
		assertEquals(720, pictureWidth(topic.headerView));
		ListView list = topic.ptrListview.getRefreshableView();
		assertEquals(5, topic.channelData.dataList.size());
		assertTrue(texts(list).toString(), texts(list).contains("夏日底妆不脱妆"));

		// As on a channel page, more takes the list from 5 to 7 articles, and the pull asks with
		// previd 0 and brings it back to 5.
		topic.footerView.findViewById(R.id.load_more).performClick();
		AppDriver.settle(1500);
		assertEquals(7, topic.channelData.dataList.size());

		drag(topic.ptrListview, 300, 200, 300, 800);
		AppDriver.settle(1500);
		assertEquals("0", received("157").get(received("157").size() - 1).get("previd"));
		assertEquals(5, topic.channelData.dataList.size());

		tapRow(list, "夏日底妆不脱妆");
		Intent toArticle = started(ChannelDetailActivity.class);
		// An article opened from a topic carries channelID 10000 and its position in the topic
		// list, here 0.
		assertEquals(10000, toArticle.getIntExtra("channelID", 0));
		assertEquals(0, toArticle.getIntExtra("position", -1));
	}

	/** Liking an article shows the server's new count. */
	@Test
	public void like() {
		ChannelDetailActivity detail = article("春季衬衫的五种穿法");
		detail.findViewById(R.id.love_btn).performClick();
		AppDriver.settle(1500);
		// The server's count went to 13, and both the toast's own view and the fragment's like
		// count show it.
		assertEquals(13, StubServer.store().likeCount(1207));
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("13"));
		assertEquals("13", detail.getCurrentFragment().detail_love.getText().toString());
	}

	/** The vision tab: the cover flow of picture stories, the next page when flung past the end, a tap opens the pictorial. */
	@Test
	public void vision() {
		SlidingActivity main = main();
		// Adds twenty pictorial articles (ShowType 2, category 2), 2010 to 2029, each with one
		// page.
		for (int i = 10; i < 30; i++) {
			StubServer.store().addArticle("{'ID': 20" + i + ", 'Cate': 2, 'Title': '画报" + i + "', 'ShowType': 2, 'CreationTime': '2024-05-" + i
					+ " 09:00:00.000', 'ImgCollections': ['http://bp1.images.example/pic/h20" + i + "-640x960.jpg'],"
					+ " 'Pages': [{'Number': 1, 'Width': 640, 'Height': 960, 'Content': '[img]http://bp1.images.example/pic/h20" + i + "a-640x960.jpg[/img]'}]}");
		}
		android.widget.TabHost tabs = ((com.calnelor.android.portal.tab.TabCenterFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.center_frame)).mTabHost;
		// Robolectric's TabHost keeps the tab buttons out of its TabWidget, so the tab is chosen as their click would.
		tabs.setCurrentTab(2);
		AppDriver.settle(2500);
		android.widget.Gallery flow = (android.widget.Gallery) main.findViewById(R.id.fancyCoverFlow);
		// The first vision page, requested with previd 0 (code 164), holds 20 covers.
		assertEquals(20, flow.getCount());
		assertEquals("0", received("164").get(0).get("previd"));
		assertTrue(texts(flow).contains("画报：城市漫步"));

		// At the last cover (as after swiping through them all) a fling on asks for the next page.
		flow.setSelection(19);
		AppDriver.settle(200);
		drag(flow, 600, 600, 60, 600);
		AppDriver.settle(1500);
		assertEquals(22, flow.getCount());

		int at = flow.getSelectedItemPosition();
		// The selected cover's id must come back both as article_id and as the aid of the latest
		// request 152.
		String id = ((com.calnelor.android.portal.bean.ViewItem.ViewData) flow.getItemAtPosition(at)).getId();
		flow.performItemClick(flow.getSelectedView(), at, at);
		Intent toPictorial = started(DefaultScanPictorialActivity.class);
		assertEquals(id, toPictorial.getStringExtra("article_id"));
		DefaultScanPictorialActivity pictorial = AppDriver.launch(DefaultScanPictorialActivity.class, toPictorial);
		AppDriver.settle(1500);
		assertEquals(1, ((android.widget.Gallery) pictorial.findViewById(R.id.app_app_image_gallery)).getCount());
		assertEquals(id, received("152").get(received("152").size() - 1).get("aid"));
	}
}
