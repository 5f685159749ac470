/*
 * Robolectric tests of the offline-reading flow: picking channels on the download screen, running
 * the download service by hand, and reading the saved channels after the network is gone. The
 * `@Before` method resets the shared static download state in `YokaConfig`, sets 400 MB of free
 * storage and a Wi-Fi connection, then launches the main activity. The tests change storage and
 * network through `freeSpace` and `network` and walk the screen through `offlineScreen`, `tapRow`
 * and `startAll`. A started service never runs by itself here, so the tests build it from the next
 * started intent and call `startCommand`, then let time pass until the expected toast shows.
 */
package com.calnelor.android.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.service.DownloadOffLineService;
import com.calnelor.android.portal.slidingview.ui.CenterFragment;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.LocalCachDataManager;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Offline reading: choose channels, download them, read them with the network gone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineTest {

	/**
	 * Reassigned by `offlineJob` when it relaunches the app offline, so later helper calls in that
	 * test act on the new activity.
	 */
	private SlidingActivity main;

	@Before
	public void start() {
		// The static queue and flags below are reset before launching, because they are static and
		// can hold state from an earlier test that the screen would otherwise read.
		AppDriver.boot();
		YokaConfig.downloadQueue.clear();
		YokaConfig.itemDownloadState.clear();
		YokaConfig.download_start = false;
		YokaConfig.channeldownloadCount = 0;
		YokaConfig.isClearCachData = false;
		// 400 MB is above the free-space floor the start button checks and 300 MB is below it, as
		// `queueAndChecksBeforeStart` shows.
		freeSpace(400);
		network(ConnectivityManager.TYPE_WIFI);
		main = launchMain();
	}

	static SlidingActivity launchMain() {
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(1500);
		// Drains every queued started activity, so a later `follow` returns only what the test
		// itself opened.
		while (AppDriver.nextStarted() != null) {
			// the update offer at start is not part of these jobs
		}
		return main;
	}

	/** Free megabytes on the external storage. */
	static void freeSpace(int mb) {
		// Megabytes are turned into blocks of the shadow's block size. With 4096-byte blocks, 400
		// MB gives 104857600 / 4096 = 102400 free blocks. The product is an int, so `mb` must stay
		// below 2048.
		int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		// Total is twice the free count, so the volume reads as half full. Free and available
		// blocks are equal.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
	}

	/** The one connected network: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	static void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays null when `type` matches neither entry, for example -1, so no network is active.
		NetworkInfo active = null;
		// Both types get an entry each call, so switching from Wi-Fi to mobile also marks Wi-Fi
		// disconnected.
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			boolean on = t == type;
			NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true,
					on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(connectivity).setNetworkInfo(t, info);
			if (on) {
				active = info;
			}
		}
		shadowOf(connectivity).setActiveNetworkInfo(active);
	}

	/**
	 * Returns null when the menu entry starts no activity, as it does with no network or while the
	 * mobile-data prompt is open.
	 */
	private Activity offlineScreen() {
		main.showRight();
		// Lets the right menu finish opening before its entry is clicked.
		AppDriver.advance(300);
		main.findViewById(R.id.sublayout3).performClick();
		return AppDriver.follow();
	}

	private static View row(Activity screen, int position) {
		// `getChildAt` takes an index among the laid-out children. It equals the adapter position
		// only while the list is scrolled to the top.
		return ((ListView) screen.findViewById(R.id.download_offline_listview)).getChildAt(position);
	}

	private static String progress(Activity screen, int position) {
		TextView text = (TextView) row(screen, position).findViewById(R.id.tv2);
		// Gives "" for a hidden status line, so rows with no download state compare equal to "".
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Taps a row as a user would, not faster than the screen's 300 ms double-tap guard. */
	private static void tapRow(Activity screen, int position) throws InterruptedException {
		// Real sleep, not scheduler time, since the guard is passed only after at least 300 ms.
		Thread.sleep(320);
		ListView list = (ListView) screen.findViewById(R.id.download_offline_listview);
		// Uses the position as the id as well.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void startAll(Activity screen) throws InterruptedException {
		// The button goes through the same guard as the rows, so it also waits past 300 ms.
		Thread.sleep(320);
		screen.findViewById(R.id.download_all_start_btn).performClick();
		AppDriver.settle(100);
	}

	static TextView withText(View view, String part) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
			return (TextView) view;
		}
		// Depth-first: the first match in child order wins, and it returns null when nothing
		// contains `part`.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), part);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void offlineJob() throws Exception {
		Activity screen = offlineScreen();
		AppDriver.settle(300);
		// Row 0 is already selected when the screen opens, so a single tap on row 6 gives two
		// channels.
		assertTrue(row(screen, 0).findViewById(R.id.download_btn).isSelected());
		tapRow(screen, 6);
		assertTrue(row(screen, 6).findViewById(R.id.download_btn).isSelected());
		startAll(screen);
		Button all = (Button) screen.findViewById(R.id.download_all_start_btn);
		assertEquals("全部停止", all.getText().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadOffLineService.class.getName(), service.getComponent().getClassName());
		// The service is built from the started intent and given one start command. Its work then
		// runs while the loop below advances time.
		Robolectric.buildService(DownloadOffLineService.class, service).create().startCommand(0, 1);
		// Waits at most 150 × 200 ms = 30 s of settle time for the completion toast.
		for (int i = 0; i < 150 && !"全部下载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.settle(200);
		}
		assertEquals("全部下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("全部开始", all.getText().toString());
		assertEquals("已完成", progress(screen, 0));
		assertEquals("已完成", progress(screen, 6));
		assertEquals("", progress(screen, 1));
		// Five to a page, the elite channel's last article is a topic without pages; its pictures are saved all the same.
		assertNotNull(DiscCacheUtils.findInCache(Url.buildImageUrl("http://img1.cdn.example/pic/p1207a-600x400.jpg", -1),
				ImageLoader.getInstance().getDiscCache()));

		// From here the server is stopped and there is no network, so the titles, text and
		// pictures checked below can only come from what the download saved.
		StubServer.stop();
		network(-1);
		main = launchMain();
		// The tag follows the `FragmentPagerAdapter` form "android:switcher:<pager
		// id>:<position>". Page 0 is row 0's channel.
		ChannelFragment elite = (ChannelFragment) CenterFragment.getInstance().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		assertEquals("春季衬衫的五种穿法", elite.channelData.dataList.get(0).getTitle());
		// The position skips the list headers, so the first article is opened.
		elite.listview.performItemClick(null, elite.listview.getHeaderViewsCount(), 0);
		Activity article = AppDriver.follow();
		AppDriver.settle(500);
		assertNotNull(withText(article.getWindow().getDecorView(), "白衬衫是衣橱里最百搭的单品"));

		// Leaves the article before moving the pager to page 6, the channel selected through row
		// 6.
		AppDriver.back();
		((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(6);
		AppDriver.settle(500);
		ChannelFragment luxury = (ChannelFragment) CenterFragment.getInstance().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":6");
		assertEquals("经典手袋的保养", luxury.channelData.dataList.get(0).getTitle());
		luxury.listview.performItemClick(null, luxury.listview.getHeaderViewsCount(), 0);
		article = AppDriver.follow();
		AppDriver.settle(500);
		assertNotNull(withText(article.getWindow().getDecorView(), "避免阳光直射"));
		File picture = DiscCacheUtils.findInCache(Url.buildImageUrl("http://img2.cdn.example/pic/p902-600x400.jpg", -1),
				ImageLoader.getInstance().getDiscCache());
		// `findInCache` alone only finds an entry. `exists` also checks that the file is on disk.
		assertTrue(picture != null && picture.exists());
	}

	/** The older channel store: a picture the server sends but that does not decode is skipped, and the download completes. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void olderStoreSkipsAPictureThatDoesNotDecode() throws Exception {
		// The article's image URL points at an APK, so the server answers with bytes that do not
		// decode as a picture.
		StubServer.store().addArticle("{'ID': 1208, 'Cate': 12, 'Title': '新品发布会', 'CreationTime': '2024-06-08 10:00:00.000',"
				+ " 'Image': 'http://mobile.portal.example/download/portal-2.1.apk', 'Pages': [{'Number': 1, 'Content': '发布会现场。'}]}");
		CountDownLatch complete = new CountDownLatch(1);
		LocalCachDataManager store = new LocalCachDataManager(RuntimeEnvironment.getApplication());
		store.setDownloadOffLineListener(new LocalCachDataManager.DownloadOffLineListener() {
			public void downLoading(int progress) {}
			public void downLoadChannelsDataFailed() {}
			public void downLoadChannelsImgFailed(String channel) {}
			public void downLoadChannelFailed(String channel) {}
			public void downLoadChannelsImgFailed() {}
			public void downLoadComplete() {
				complete.countDown();
			}
		});
		store.saveDataStruct();
		// A timeout makes `await` return false, so a download that never reports completion fails
		// here after 30 s.
		assertTrue(complete.await(30, TimeUnit.SECONDS));
	}

	/** On mobile data the right menu asks first; with no network it only says so. */
	@Test
	public void offlineEntryAsksOnMobileAndRefusesWithoutNetwork() {
		network(-1);
		// With no network the menu opens nothing and only shows a toast.
		assertNull(offlineScreen());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data nothing opens until the dialog's positive button is pressed.
		assertNull(offlineScreen());
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertEquals("当前不是WiFi网络，是否继续离线下载？", shadowOf(ask).getMessage().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(100);
		assertTrue(AppDriver.follow() instanceof DownloadOffLineActivity);
	}

	/** The checks before a start (space, network, queue), the double-tap guard, the queue's order, the stop. */
	@Test
	public void queueAndChecksBeforeStart() throws Exception {
		Activity screen = offlineScreen();
		AppDriver.settle(300);
		Button all = (Button) screen.findViewById(R.id.download_all_start_btn);
		// Each failed start below must leave the button and queue unchanged for the next check.
		freeSpace(300);
		startAll(screen);
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
		freeSpace(400);
		network(-1);
		startAll(screen);
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		network(ConnectivityManager.TYPE_WIFI);
		// Deselects row 0, the only selected channel, so the third start finds an empty selection.
		tapRow(screen, 0);
		startAll(screen);
		assertEquals("还没有选择频道", ShadowToast.getTextOfLatestToast());
		// None of the three refused starts started the service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		tapRow(screen, 6);
		ListView list = (ListView) screen.findViewById(R.id.download_offline_listview);
		// The second tap comes 50 ms after the first, inside the guard, so it is ignored and row 6
		// stays selected.
		Thread.sleep(50);
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertTrue(row(screen, 6).findViewById(R.id.download_btn).isSelected());
		tapRow(screen, 3);
		startAll(screen);
		// The queue holds two entries, one for each selected channel.
		assertEquals(java.util.Arrays.asList("6", "9"), YokaConfig.downloadQueue);
		assertEquals("全部停止", all.getText().toString());
		assertEquals("等待下载", progress(screen, 3));
		assertEquals("等待下载", progress(screen, 6));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// While a download runs, selection changes are refused with a toast.
		tapRow(screen, 1);
		assertEquals("请先暂停，再重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(row(screen, 1).findViewById(R.id.download_btn).isSelected());

		// Pressing the button while it reads 全部停止 stops the download. The service is stopped and
		// the statuses are cleared.
		startAll(screen);
		assertEquals("全部开始", all.getText().toString());
		assertEquals(DownloadOffLineService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals("", progress(screen, 3));

		// A stop with the network gone stops the download as well.
		startAll(screen);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		network(-1);
		startAll(screen);
		assertEquals("全部开始", all.getText().toString());
		assertEquals(DownloadOffLineService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/** A focus answer without its State is a failed fetch: the channel's list still downloads to the end. */
	@Test
	public void focusAnswerWithoutState() throws Exception {
		// The stub answers request "153" with a body that has no State field. The test checks that
		// the channel still completes.
		StubServer.store().answer("153", "{'Contents': {'Data': []}}");
		Activity screen = offlineScreen();
		AppDriver.settle(300);
		startAll(screen);
		Robolectric.buildService(DownloadOffLineService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Waits at most 100 × 200 ms = 20 s.
		for (int i = 0; i < 100 && !"全部下载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.settle(200);
		}
		assertEquals("全部下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("已完成", progress(screen, 0));
	}

	/** The server gone during a download: it stops with its message. */
	@Test
	public void downloadStopsWhenTheServerCannotBeReached() throws Exception {
		Activity screen = offlineScreen();
		AppDriver.settle(300);
		// The server goes down before the start, so the service's first fetch fails.
		StubServer.stop();
		startAll(screen);
		Robolectric.buildService(DownloadOffLineService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !"网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.settle(200);
		}
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// After the failure the button is back to 全部开始, so a new start is possible.
		assertEquals("全部开始", ((Button) screen.findViewById(R.id.download_all_start_btn)).getText().toString());
	}
}
