/*
 * Checks the rules under the news features one at a time: which launch ad is chosen and when,
 * image address widths, JSON parsing defaults, how the fetch tasks report answers and failures,
 * how article bodies split into picture and text rows, picture saving, channel ids and positions,
 * gallery and list touch handling, day/night restyling, and offline behaviour. Most tests boot
 * AppDriver and first shape StubServer's answers with setLaunchAds, addArticle or answer. They
 * then act through the app's own classes and read the results from views, toasts, started intents
 * and received requests, using helpers imported from NewsJobsTest.
 */
package com.calnelor.android.portal;

import static com.calnelor.android.portal.NewsJobsTest.app;
import static com.calnelor.android.portal.NewsJobsTest.main;
import static com.calnelor.android.portal.NewsJobsTest.page;
import static com.calnelor.android.portal.NewsJobsTest.received;
import static com.calnelor.android.portal.NewsJobsTest.started;
import static com.calnelor.android.portal.NewsJobsTest.tapRow;
import static com.calnelor.android.portal.NewsJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Contents;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.bean.TopicContents;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DownloadUtil;
import com.calnelor.android.portal.util.FetchChannelDetails;
import com.calnelor.android.portal.util.FetchChannelRelative;
import com.calnelor.android.portal.util.FetchData;
import com.calnelor.android.portal.util.FetchFocusData;
import com.calnelor.android.portal.util.FetchTopicData;
import com.calnelor.android.portal.util.JsonParserUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the news jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsRulesTest {

	/**
	 * Builds one launch ad as single-quoted JSON, which org.json accepts. Its link, show and click
	 * addresses are empty, and a null picture leaves phourl out altogether.
	 */
	private static String ad(int id, String ptype, String btime, String etime, String picture) {
		return "{'id': " + id + ", 'ptype': '" + ptype + "', 'btime': '" + btime + "', 'etime': '" + etime + "', 'linkurl': '',"
				+ " 'adurl': {'showurl': '', 'clickurl': ''}" + (picture == null ? "" : ", 'phourl': 'http://img1.cdn.example/ad/" + picture + "'") + "}";
	}

	/**
	 * An ad whose window runs for decades and whose picture is named after its id.
	 */
	private static String ad(int id, String ptype) {
		return ad(id, ptype, "2024-01-01 00:00:00", "2099-12-31 23:59:59", "ad" + id + "-72x128.jpg");
	}

	/** Starts the app (not for the first time) with these launch ads; the id of the ad it shows, or 0 for the main screen. */
	private static int launchWith(String... ads) {
		// setLaunchAds replaces the ads StubServer answers with this JSON array.
		StubServer.store().setLaunchAds("[" + String.join(",", ads) + "]");
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		AppDriver.launch(LoadActivity.class, launcher);
		// 2800 ms in all, past the end of the splash measured in NewsJobsTest.launch.
		AppDriver.settle(1200);
		AppDriver.advance(1600);
		// Only the first started intent is read: either the main screen, or the ad screen whose
		// entranceAd extra carries the chosen ad.
		Intent next = AppDriver.nextStarted();
		if (next.getComponent().getClassName().equals(SlidingActivity.class.getName())) {
			return 0;
		}
		return ((com.calnelor.android.portal.bean.EntranceAd) next.getSerializableExtra("entranceAd")).getId();
	}

	/** An ad of type 1 or 3 goes before type 2, the highest id of them; one without a picture address or a type is left out. */
	@Test
	public void launchAdChoice() {
		AppDriver.boot();
		// The call126 flag is stored true before any launchWith, since those starts are not first
		// starts.
		app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE).edit().putBoolean("call126", true).commit();
		// Types 3 and 1 outrank type 2, and among ids 4, 6 and 5 the highest wins, so the result
		// is 6 even though 9 is higher.
		assertEquals(6, launchWith(ad(9, "2"), ad(4, "3"), ad(6, "1"), ad(5, "1")));
		// With only type 2 ads, the highest id, 11, is shown.
		assertEquals(11, launchWith(ad(11, "2"), ad(9, "2")));
		// Ad 12 has no picture address and is skipped, leaving ad 2 of type 2.
		assertEquals(2, launchWith(ad(12, "1", "2024-01-01 00:00:00", "2099-12-31 23:59:59", null), ad(2, "2")));
		// Ad 13 has no ptype and is skipped in the same way.
		assertEquals(2, launchWith("{'id': 13, 'phourl': 'http://img1.cdn.example/ad/ad13-72x128.jpg'}", ad(2, "2")));
	}

	/** An ad before or after its window, with a time that does not parse, or whose picture could not be fetched leaves the splash for the main screen. */
	@Test
	public void launchAdWindow() {
		AppDriver.boot();
		app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE).edit().putBoolean("call126", true).commit();
		// The window opens later.
		assertEquals(0, launchWith(ad(1, "1", "2098-01-01 00:00:00", "2099-12-31 23:59:59", "ad1-72x128.jpg")));
		// The window has already closed.
		assertEquals(0, launchWith(ad(1, "1", "2020-01-01 00:00:00", "2020-12-31 23:59:59", "ad1-72x128.jpg")));
		// A start time that is not in the full date-time form.
		assertEquals(0, launchWith(ad(1, "1", "2024/01/01", "2099-12-31 23:59:59", "ad1-72x128.jpg")));
		// The picture cannot be fetched; afterwards, the preference keyed by the picture's path
		// under Directory.ENTRANCE_AD is stored false.
		assertEquals(0, launchWith(ad(8, "1", "2024-01-01 00:00:00", "2099-12-31 23:59:59", "missing.jpg")));
		assertFalse(app().getSharedPreferences("YokaSP", Context.MODE_PRIVATE).getBoolean(Directory.ENTRANCE_AD + "missing.jpg", true));
		// The same ad in a good window is shown, so each 0 above came from its own fault.
		assertEquals(1, launchWith(ad(1, "1", "2024-01-01 00:00:00", "2099-12-31 23:59:59", "ad1-72x128.jpg")));
		// No answer at all: the main screen after the same 1.5 s.
		StubServer.stop();
		assertEquals(0, launchWith(ad(1, "1")));
		StubServer.start();
	}

	/** Pictures go through the resize address at the asked width, at most the screen's; a GIF, width 0 and other schemes keep or drop the address. */
	@Test
	public void imageUrlWidths() {
		String pic = "http://img1.cdn.example/pic/a-400x300.jpg";
		// A positive width up to the screen's width is used as asked.
		assertEquals("http://cdn.portal.example/a.jpg?imageurl=" + pic + "&width=202", Url.buildImageUrl(pic, 202));
		// Both -1 and 1080 become 720, the screen width of 360 dp at factor 2.
		assertEquals("http://cdn.portal.example/a.jpg?imageurl=" + pic + "&width=720", Url.buildImageUrl(pic, -1));
		assertEquals("http://cdn.portal.example/a.jpg?imageurl=" + pic + "&width=720", Url.buildImageUrl(pic, 1080));
		// Width 0 keeps the source address unchanged.
		assertEquals(pic, Url.buildImageUrl(pic, 0));
		// An address ending in upper-case .GIF is returned as is, with no resize.
		assertEquals("http://img1.cdn.example/pic/a.GIF", Url.buildImageUrl("http://img1.cdn.example/pic/a.GIF", 200));
		// A path with no web scheme, and the empty string, both give null.
		assertNull(Url.buildImageUrl("/sdcard/a.jpg", 200));
		assertNull(Url.buildImageUrl("", 200));
	}

	/** List answers: defaults for what is missing; detail answers: pages without text dropped, the favourite's copy from ArticleInfo. */
	@Test
	public void parsing() throws Exception {
		Contents list = JsonParserUtil.parseJsonData(new JSONObject("{'Contents': {'Data': [{'Title': 't', 'ImgCollections': []},"
				+ " {'ID': 5, 'ImgCollections': ['a', 'b'], 'ShowType': 2, 'LikerCount': 4}]}}"));
		// With no interval values in the answer, the first turn defaults to 2.0 and later turns to
		// 3.0.
		assertEquals(2.0, list.showTimeFirst, 0);
		assertEquals(3.0, list.showTimeOther, 0);
		Data first = list.getData().get(0);
		// A missing ID reads as -1 and an empty ImgCollections as null, and the short title falls
		// back to the title.
		assertEquals(-1, first.getId());
		assertNull(first.imgCollections);
		assertEquals("t", first.getShortTitle());
		Data second = list.getData().get(1);
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(second.imgCollections));
		assertEquals(2, second.showType);
		assertEquals(4, second.getLoveCount());
		// Contents without Data gives null data, not an empty list.
		assertNull(JsonParserUtil.parseJsonData(new JSONObject("{'Contents': {}}")).getData());
		// An answer without Contents, as an error reply comes, reads as one without items.
		assertNull(JsonParserUtil.parseJsonData(new JSONObject("{'State': {'Code': 0}}")).getData());
		assertNull(JsonParserUtil.parseTopicJsonData(new JSONObject("{'State': {'Code': 0}}")).data);

		Data detail = JsonParserUtil.parseData(new JSONObject("{'Contents': {'ID': 7, 'Title': 'd', 'ArticleInfo': {'ShowType': 2,"
				+ " 'ImgCollections': ['x']}, 'Data': [{'Number': 1, 'Content': ''}, {'Number': 2, 'Content': 'c', 'Width': 6}]}}"));
		// No LikerCount gives -1. The page with empty Content is dropped, leaving page 2 with its
		// Width 6 and a missing Height read as -1.
		assertEquals(-1, detail.getLoveCount());
		assertEquals(1, detail.getPages().size());
		Page page = detail.getPages().get(0);
		assertEquals(2, page.getNumber());
		assertEquals(6, page.getWidth());
		assertEquals(-1, page.getHeight());
		// collectdata takes the ID and Title from Contents and the ShowType from ArticleInfo.
		assertEquals(7, detail.collectdata.getId());
		assertEquals("d", detail.collectdata.getTitle());
		assertEquals(2, detail.collectdata.showType);
		// When every page is empty, the whole article parses to null.
		assertNull(JsonParserUtil.parseData(new JSONObject("{'Contents': {'ID': 7, 'Data': [{'Content': ''}]}}")));
		// An empty RelativeNews array gives null.
		assertNull(JsonParserUtil.parseArticleRelative(new JSONObject("{'Contents': {'RelativeNews': []}}")).articleRelativeNews);
	}

	/**
	 * A plain (normal mode) list or topic load hands its items to its listener once; an article or
	 * relative answer without State is a failure; a picture with no folder to go to is skipped.
	 */
	@Test
	public void fetchAnswers() {
		AppDriver.boot();
		final List<String> heard = new ArrayList<String>();
		// The list and topic listeners report item counts: the channel's first page has 5 items
		// and topic 5 has 3.
		FetchData list = new FetchData(app());
		list.setOnLoadListener(new FetchData.OnLoadListener() {
			public void onLoadComplete(ArrayList<Data> datas, ArticleRequestParams p) {
				heard.add("list " + datas.size());
			}

			public void onLoadFail(ArticleRequestParams p) {
				heard.add("list fail");
			}
		});
		list.execute(new ArticleRequestParams(app(), 0, 12, "0", "5"));
		FetchTopicData topic = new FetchTopicData(app());
		topic.setOnLoadListener(new FetchTopicData.OnLoadListener() {
			public void onLoadComplete(TopicContents contents, ArticleRequestParams p) {
				heard.add("topic " + contents.data.size());
			}

			public void onLoadFail(ArticleRequestParams p) {
				heard.add("topic fail");
			}
		});
		ArticleRequestParams topicParams = new ArticleRequestParams(app(), 0, 0, "0", "20");
		// stid makes the topic load ask for topic 5.
		topicParams.stid = 5;
		topic.execute(topicParams);
		AppDriver.settle(1000);

		// answer() makes code 152 reply with a body that has Msg and no State; 154 and 153 below
		// are set the same way, so each of those loads must report failure.
		StubServer.store().answer("152", "{\"Msg\": \"系统繁忙\"}");
		FetchChannelDetails detail = new FetchChannelDetails(app());
		detail.setOnFetchArticleDataListener(new FetchChannelDetails.OnFetchArticleDataListener() {
			public void onFetchArticleDataComplete(Data data, ArticleRequestParams p) {
				heard.add("detail");
			}

			public void onFetchArticleDataFail() {
				heard.add("detail fail");
			}
		});
		detail.execute("1207");
		StubServer.store().answer("154", "{\"Msg\": \"系统繁忙\"}");
		FetchChannelRelative relative = new FetchChannelRelative(app());
		relative.setOnFetchArticleRelativeListener(new FetchChannelRelative.OnFetchArticleRelativeListener() {
			public void onFetchComplete(ArticleRelativeAssembly data, ArticleRequestParams p) {
				heard.add("relative");
			}

			public void onFetchFail() {
				heard.add("relative fail");
			}
		});
		relative.execute("1207");
		StubServer.store().answer("153", "{\"Msg\": \"系统繁忙\"}");
		FetchFocusData focus = new FetchFocusData(app());
		focus.setOnLoadFocusDataListener(new FetchFocusData.OnLoadFocusDataListener() {
			public void onLoadFocusDataComplete(Contents contents, ArticleRequestParams p) {
				heard.add("focus");
			}

			public void onLoadFocusDataFail() {
				heard.add("focus fail");
			}
		});
		focus.execute(new ArticleRequestParams(app(), 0, 12, "0", "5"));
		// Polls in 100 ms steps, for up to 5 s, until all five have reported.
		for (int i = 0; i < 50 && heard.size() < 5; i++) {
			AppDriver.settle(100);
		}
		// The reports arrive in the order the loads were started.
		assertEquals(Arrays.asList("list 5", "topic 3", "detail fail", "relative fail", "focus fail"), heard);

		String pic = "http://img1.cdn.example/pic/a-400x300.jpg";
		// With 0 as its second argument, the download leaves no file in DIRECTORY_IMAGE.
		DownloadUtil.downloadImage(pic, 0);
		assertFalse(new File(Directory.DIRECTORY_IMAGE, "a-400x300.jpg").exists());
	}

	/** An article body: [img] pieces with a web address become pictures sized by their page, the rest text; a pictorial page's caption is its text without the picture. */
	@Test
	public void articleBodySplit() {
		AppDriver.boot();
		// Page 1 holds two [img] pieces: the one with a web address becomes a picture, while b.jpg
		// stays text. Page 2 is text followed by a picture and gives no size of its own.
		StubServer.store().addArticle("{'ID': 7001, 'Cate': 0, 'Title': '拆分', 'CreationTime': '2024-06-01 10:00:00.000', 'Pages': ["
				+ "{'Number': 1, 'Width': 600, 'Height': 400, 'Content': '[img]http://img1.cdn.example/pic/s1-600x400.jpg[/img]开头[img]b.jpg[/img]结尾'},"
				+ "{'Number': 2, 'Content': '二页[img]http://img1.cdn.example/pic/s2-300x200.jpg[/img]'}]}");
		Data data = new Data();
		data.setId(7001);
		ArrayList<Data> list = new ArrayList<Data>(Arrays.asList(data));
		ChannelDetailActivity detail = AppDriver.launch(ChannelDetailActivity.class,
				new Intent().putExtra("channelID", 12).putExtra("position", 0).putExtra("list", list));
		AppDriver.settle(2000);
		ListView body = (ListView) detail.getCurrentFragment().getView().findViewById(R.id.detail_list_view);
		List<String> rows = new ArrayList<String>();
		// Reads rows 1 to 6 of the body list: "img" for a row whose picture is shown, otherwise
		// the row's text.
		for (int i = 1; i <= 6; i++) {
			android.view.View row = body.getChildAt(i);
			rows.add(row.findViewById(R.id.detail_image).getVisibility() == android.view.View.VISIBLE ? "img"
					: ((TextView) row.findViewById(R.id.detail_text)).getText().toString());
		}
		// Text before, between and after the pieces becomes separate rows, in page order.
		assertEquals(Arrays.asList("img", "开头", "b.jpg", "结尾", "二页", "img"), rows);
		body.getChildAt(1).findViewById(R.id.detail_image).performClick();
		Intent viewer = started(ChannelDetailImageModelActivity.class);
		List<?> pictures = (List<?>) viewer.getSerializableExtra("urls");
		// The viewer gets one address and starts at position 0.
		assertEquals(1, pictures.size());
		assertEquals(0, viewer.getIntExtra("position", -1));

		Page p = new Page();
		p.setContent("[img]http://a/1.jpg[/img]第一行\r\n[img]http://a/2.jpg[/img]");
		Page none = new Page();
		none.setContent("只有文字");
		Data pictorial = new Data();
		pictorial.setPages(new ArrayList<Page>(Arrays.asList(p, none)));
		// Pages without [img] are dropped. The first picture becomes content_url, and the rest,
		// with the line break removed, becomes content_sub even though it holds another [img].
		List<Page> pages = DefaultScanPictorialActivity.parsePager(pictorial, false);
		assertEquals(1, pages.size());
		assertEquals("http://a/1.jpg", pages.get(0).content_url);
		assertEquals("第一行[img]http://a/2.jpg[/img]", pages.get(0).content_sub);
	}

	/** A pictorial handed its pages without an article time opens on them. */
	@Test
	public void pictorialWithoutATime() {
		AppDriver.boot();
		Page p = new Page();
		p.setContent("[img]http://img1.cdn.example/pic/s1-600x400.jpg[/img]一页");
		Data data = new Data();
		data.setId(7002);
		data.setPages(new ArrayList<Page>(Arrays.asList(p)));
		// Opened from a data extra that has pages and no time, the pictorial shows one gallery
		// item.
		DefaultScanPictorialActivity pictorial = AppDriver.launch(DefaultScanPictorialActivity.class, new Intent().putExtra("data", data));
		AppDriver.settle(500);
		assertEquals(1, ((android.widget.Gallery) pictorial.findViewById(R.id.app_app_image_gallery)).getCount());
	}

	/** Saving a picture not on disk says it has not loaded, from the pictures view and an article's share window; a save makes the folders it lacks. */
	@Test
	public void savingPictures() throws Exception {
		AppDriver.boot();
		Data data = new Data();
		data.setId(1207);
		ChannelDetailActivity detail = AppDriver.launch(ChannelDetailActivity.class,
				new Intent().putExtra("channelID", 12).putExtra("position", 0).putExtra("list", new ArrayList<Data>(Arrays.asList(data))));
		AppDriver.settle(1500);
		String missing = "http://img1.cdn.example/pic/none-400x300.jpg";
		// Saving an address never downloaded gives save_fail_reason1; the reset clears the toast,
		// so the next check sees only the share window's save.
		ChannelDetailActivity.saveImageToGallery(missing, detail);
		AppDriver.settle(500);
		assertEquals(app().getString(R.string.save_fail_reason1), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		detail.showPopupWindow(true, missing, null, data, 1, true);
		detail.mPop.getContentView().findViewById(R.id.save).performClick();
		AppDriver.settle(500);
		assertEquals(app().getString(R.string.save_fail_reason1), ShadowToast.getTextOfLatestToast());

		File source = new File(Environment.getExternalStorageDirectory(), "source.png");
		try (FileOutputStream out = new FileOutputStream(source)) {
			out.write(new byte[] {1, 2, 3});
		}
		File target = new File(Environment.getExternalStorageDirectory(), "saved/pictures/a.png");
		// The target's folders, saved/pictures, do not exist yet; the task creates them and copies
		// the three bytes.
		new SaveFavouriteImageAsyncTask(detail, target.getAbsolutePath()).execute(source.getAbsolutePath());
		AppDriver.settle(500);
		assertEquals(3, target.length());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.save_success)));
	}

	/** Channel pages and ids: each tab asks for its channel, the five with a forum board pre-fetch its threads; a channel id opens its page; the title tips name the neighbouring pages. */
	@Test
	public void channelIdsAndPositions() {
		AppDriver.boot();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2000);
		android.view.View strip = main.findViewById(R.id.indicator);
		// Taps every other tab, 800 ms each, so that each channel asks for its list.
		for (String tab : new String[] {"时装", "美容", "明星", "男人", "生活", "奢品"}) {
			NewsJobsTest.tap(strip, tab);
			AppDriver.settle(800);
		}
		List<String> cates = new ArrayList<String>();
		for (java.util.Map<String, String> r : received("151")) {
			cates.add(r.get("cateid"));
		}
		// The cateids of request 151 in tab order, starting with the first channel's 12.
		assertEquals(Arrays.asList("12", "2", "1", "6", "13", "3", "9"), cates);
		List<String> fids = new ArrayList<String>();
		for (java.util.Map<String, String> r : received("172")) {
			fids.add(r.get("fid"));
		}
		// Five channels send request 172 for their board threads, in this fid order.
		assertEquals(Arrays.asList("34", "36", "97", "87", "95"), fids);
		assertTrue(texts(page(4).listview).contains("男士腕表入门"));

		android.support.v4.view.ViewPager pager = com.calnelor.android.portal.slidingview.ui.CenterFragment.getInstance().getViewPager();
		// channelID 6 moves the pager to page 3, matching 6's place in the cateid order above, and
		// 12 returns it to page 0.
		AppDriver.newIntent(main, new Intent().putExtra("channelID", 6));
		AppDriver.settle(300);
		assertEquals(3, pager.getCurrentItem());
		AppDriver.newIntent(main, new Intent().putExtra("channelID", 12));
		AppDriver.settle(300);
		assertEquals(0, pager.getCurrentItem());

		// For each of the seven positions, the left tip names the previous channel and the right
		// tip the next; each is empty or hidden at its end, p 0 or p 6.
		for (int p = 0; p < 7; p++) {
			TextView left = new TextView(main);
			TextView right = new TextView(main);
			ChannelUtil.setTitleNavi(ChannelUtil.getCurrentChannelID(p), left, right, new ImageView(main), new ImageView(main));
			assertEquals(p == 0 ? "" : main.getString(ChannelUtil.getChannelResString(ChannelUtil.getCurrentChannelID(p - 1))),
					left.getVisibility() == android.view.View.VISIBLE ? left.getText().toString() : "");
			assertEquals(p == 6 ? "" : main.getString(ChannelUtil.getChannelResString(ChannelUtil.getCurrentChannelID(p + 1))),
					right.getVisibility() == android.view.View.VISIBLE ? right.getText().toString() : "");
		}
	}

	/**
	 * A channel's focus gallery with one item turns by itself once a refresh brings a second; a drag on it that the list
	 * takes over leaves the next press to the gallery's items; with the last page shown, the d-pad's centre on the
	 * list's end (its hidden footer) opens nothing.
	 */
	@Test
	public void channelGalleryAndListEnd() {
		AppDriver.boot();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2000);
		NewsJobsTest.tap(main.findViewById(R.id.indicator), "时装");
		AppDriver.settle(800);
		ChannelFragment p = page(1);
		// This channel starts with one focus item.
		assertEquals(1, p.channelData.focusList.size());
		AppDriver.advance(3500); // a turn falls due with nothing to turn to
		// A new focus article, which the pull then brings in as a second focus item.
		StubServer.store().addArticle("{'ID': 202, 'Cate': 2, 'Title': '针织开衫怎么搭', 'CreationTime': '2024-06-04 10:00:00.000',"
				+ " 'Image': 'http://img1.cdn.example/pic/a202-400x300.jpg', 'Focus': true, 'FocusImgUrl': 'http://img1.cdn.example/pic/f202-720x360.jpg'}");
		NewsJobsTest.drag(p.ptrListview, 300, 200, 300, 800);
		AppDriver.settle(1500);
		assertEquals(2, p.channelData.focusList.size());
		int focus = p.focusAdapter.getRealPosition(p.gallery.getSelectedItemPosition());
		AppDriver.advance(3500);
		// With two items, the turn after 3500 ms goes to the other one: 0 to 1, or 1 to 0.
		assertEquals(1 - focus, p.focusAdapter.getRealPosition(p.gallery.getSelectedItemPosition()));

		long t = SystemClock.uptimeMillis();
		// A press, a mostly downward move (5 px across, 40 down) and a cancel, as when the list
		// takes the gesture over; the next press must then not be intercepted by the gallery.
		p.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		p.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 90, 0));
		p.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 105, 90, 0));
		assertFalse(p.gallery.onInterceptTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 100, 50, 0)));

		// The more button loads the last page, and the whole footer is gone.
		p.listAdapter.getFooterView().findViewById(R.id.load_more).performClick();
		AppDriver.settle(1500);
		assertEquals(android.view.View.GONE, p.listAdapter.getFooterView().getVisibility());
		// Consumes every started intent, so the null check below sees only what the d-pad press
		// starts.
		while (AppDriver.nextStarted() != null) {
			// the update offer at start is not part of this
		}
		ListView list = p.listview;
		list.requestFocusFromTouch();
		// Header count plus article count is the footer's position, one past the last article.
		list.setSelection(list.getHeaderViewsCount() + p.channelData.dataList.size());
		AppDriver.settle(100);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		AppDriver.settle(100);
		assertNull(AppDriver.nextStarted());
	}

	/** CenterFragment reaches its pages by their tags: a push refreshes the first channel, day/night restyles every page. */
	@Test
	public void pagesFoundByTag() {
		AppDriver.boot();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2000);
		NewsJobsTest.tap(main.findViewById(R.id.indicator), "美容");
		AppDriver.settle(800);
		// The request count before the push, so the index of the push's own request is known.
		int asked = received("151").size();
		// A push_id intent returns the pager to page 0 and asks again for channel 12's list.
		AppDriver.newIntent(main, new Intent().putExtra("push_id", "p1"));
		AppDriver.settle(1500);
		assertEquals(0, com.calnelor.android.portal.slidingview.ui.CenterFragment.getInstance().getViewPager().getCurrentItem());
		assertEquals("12", received("151").get(asked).get("cateid"));

		// With night mode on, the more text of each of pages 0 to 2 takes load_more_txt_night.
		android.view.View dayNight = main.findViewById(R.id.sublayout4);
		dayNight.performClick();
		AppDriver.settle(300);
		int night = app().getResources().getColor(R.color.load_more_txt_night);
		try {
			for (int i = 0; i < 3; i++) {
				TextView more = (TextView) page(i).listAdapter.getFooterView().findViewById(R.id.load_more);
				assertEquals("page " + i, night, more.getCurrentTextColor());
			}
		} finally {
			// Switches back to day even when an assertion fails.
			dayNight.performClick();
		}
	}

	/** Without a network: a channel shows its saved list and says so, "more" says so, an article read before shows from its cache, another says so. */
	@Test
	public void offline() {
		// Reads the article once online, before the network is cut.
		main();
		tapRow(page(0).listview, "春季衬衫的五种穿法");
		NewsJobsTest.open(ChannelDetailActivity.class);
		// The network is off from here on; the count taken next proves the relaunch sends no list
		// request.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int asked = received("151").size();

		SlidingActivity again = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(1500);
		ChannelFragment saved = page(0);
		// The relaunched main screen shows the five articles and two focus items it had, without
		// asking, and toasts network_is_unvailable.
		assertEquals(5, saved.channelData.dataList.size());
		assertTrue(texts(saved.listview).contains("春季衬衫的五种穿法"));
		assertEquals(2, saved.channelData.focusList.size());
		assertEquals(asked, received("151").size());
		String noNetwork = app().getString(R.string.network_is_unvailable);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		saved.listAdapter.getFooterView().findViewById(R.id.load_more).performClick();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());

		// The article read online shows its body and footer without a network.
		tapRow(saved.listview, "春季衬衫的五种穿法");
		ChannelDetailActivity read = NewsJobsTest.open(ChannelDetailActivity.class);
		List<String> body = texts(read.getCurrentFragment().getView());
		assertTrue(body.toString(), body.contains("白衬衫是衣橱里最百搭的单品。"));
		assertTrue(texts(read.getCurrentFragment().footer).contains("春日穿搭专题"));

		ShadowToast.reset();
		AppDriver.backTo(again);
		tapRow(saved.listview, "动图：三秒学会丝巾系法");
		ChannelDetailActivity unread = NewsJobsTest.open(ChannelDetailActivity.class);
		// An article not read before shows only the progress message, plus the no-network toast.
		assertEquals(Arrays.asList(app().getString(R.string.progress_bar_message)), texts(unread.getCurrentFragment().getView()));
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
	}

	/** A picture set of two pictures shows both, its third place the placeholder. */
	@Test
	public void pictureSetOfTwo() {
		AppDriver.boot();
		// Adds a set of two pictures to channel 12, as the first item in its list.
		StubServer.store().addArticle("{'ID': 1208, 'Cate': 12, 'Title': '图集：两款新包', 'ShowType': 1, 'CreationTime': '2024-06-08 10:00:00.000',"
				+ " 'ImgCollections': ['http://img1.cdn.example/pic/g1208a-300x300.jpg', 'http://img1.cdn.example/pic/g1208b-300x300.jpg']}");
		AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2500);
		ListView list = page(0).listview;
		// The first article row's child index is the header count minus the first visible
		// position: one header with nothing scrolled gives child 1.
		android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("图集：两款新包", ((TextView) row.findViewById(R.id.short_title)).getText().toString());
		Bitmap placeholder = ((BitmapDrawable) app().getResources().getDrawable(DayNightSwitchUtil.getItemTujiLoadingImageResid()))
				.getBitmap();
		// image2 shows a loaded picture and image3 the placeholder of the current day/night mode,
		// compared pixel by pixel with sameAs.
		assertFalse(shown((ImageView) row.findViewById(R.id.image2)).sameAs(placeholder));
		assertTrue(shown((ImageView) row.findViewById(R.id.image3)).sameAs(placeholder));
	}

	/** The bitmap an image view shows. */
	private static Bitmap shown(ImageView view) {
		// Casts straight to BitmapDrawable; any other drawable throws ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
