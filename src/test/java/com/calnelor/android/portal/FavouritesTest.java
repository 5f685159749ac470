/*
 * Drives the favourites feature from start to end through AppDriver. Each test boots the stub
 * server, makes the favourites store forget its open instance through restart, then launches and
 * settles the main SlidingActivity. Tests open items from the first channel's list with open, add
 * and remove favourites, call restart again to check what reached the store's file, and reach the
 * favourites screen through the right-hand menu with favourites().
 */
package com.calnelor.android.portal;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.slidingview.ui.CenterFragment;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** Favourites: the button in an article or a pictorial, the favourites screen, its edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest {

	private SlidingActivity main;

	@Before
	public void start() throws Exception {
		AppDriver.boot();
		YokaConfig.pageColorState = false;
		// Done before launch, so a store left open by an earlier test is not reused.
		restart();
		main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.advance(100); // its first frames lay out the pager, whose shown page then loads
		AppDriver.settle(2500);
		// nextStarted removes one intent per call, so this loop empties the queue and later follow
		// calls see only starts the test causes.
		while (AppDriver.nextStarted() != null) {
			// the update offer at start is not part of these jobs
		}
	}

	/** What a new process sees: the favourites store opened afresh from its file. */
	static void restart() throws Exception {
		// The private static field instance is set to null, so the next
		// NewsFavoritesDB.getInstance opens the store again from its file; the old instance is
		// closed first.
		Field instance = NewsFavoritesDB.class.getDeclaredField("instance");
		instance.setAccessible(true);
		NewsFavoritesDB open = (NewsFavoritesDB) instance.get(null);
		if (open != null) {
			open.close();
		}
		instance.set(null, null);
	}

	/** Taps the row of the information tab's first channel with that title and opens what it starts. */
	private Activity open(String title) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager's id plus the
		// position, so this is the fragment for the pager's first page.
		ChannelFragment page = (ChannelFragment) CenterFragment.getInstance().getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		ListView list = page.listview;
		for (int i = 0; i < page.channelData.dataList.size(); i++) {
			if (title.equals(page.channelData.dataList.get(i).getTitle())) {
				// List positions count the header views first, so the row for dataList index i is
				// at position getHeaderViewsCount() + i.
				list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
				// follow starts the screen the click asked for; settling then lets its content
				// load.
				Activity screen = AppDriver.follow();
				AppDriver.settle(1500);
				return screen;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private Activity favourites() {
		main.showRight();
		// The clock is moved on 300ms, so the menu has settled before its entry is clicked.
		AppDriver.advance(300);
		main.findViewById(R.id.sublayout1).performClick();
		Activity screen = AppDriver.follow();
		AppDriver.settle(800);
		return screen;
	}

	private static String rowTitle(ListView list, int row) {
		// getChildAt counts visible rows, which match list positions only while the list is
		// scrolled to its top.
		return ((TextView) list.getChildAt(row).findViewById(R.id.short_title)).getText().toString();
	}

	private static String rowSummary(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.summary)).getText().toString();
	}

	private static void confirm() {
		// The latest dialog is the delete confirmation just raised; its positive button carries
		// out the deletion.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
	}

	@Test
	public void favouritesJob() throws Exception {
		Activity article = open("春季衬衫的五种穿法");
		article.findViewById(R.id.favorites_btn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		AppDriver.back();
		Activity pictorial = open("画报：海边的一天");
		pictorial.findViewById(R.id.img1).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		AppDriver.back();

		// Reopened from its file, so the screen shows what was stored, not what the open instance
		// holds.
		restart();
		Activity screen = favourites();
		ListView list = (ListView) screen.findViewById(R.id.favorites_news_listview);
		assertEquals(2, list.getCount());
		// The pictorial, stored second, comes first, so the newest favourite is at the top.
		assertEquals("画报：海边的一天", rowTitle(list, 0));
		assertEquals("春季衬衫的五种穿法", rowTitle(list, 1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity opened = AppDriver.follow();
		AppDriver.settle(800);
		assertEquals(9999, opened.getIntent().getIntExtra("channelID", 0));
		assertNotNull(OfflineTest.withText(opened.getWindow().getDecorView(), "白衬衫是衣橱里最百搭的单品"));
		AppDriver.back();

		TextView edit = (TextView) screen.findViewById(R.id.right_view);
		edit.performClick();
		AppDriver.settle(200);
		assertEquals("完成", edit.getText().toString());
		// In edit mode a click selects the row instead of opening it, and the delete button shows
		// how many rows are selected.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.settle(200);
		Button delete = (Button) screen.findViewById(R.id.fav_delete_btn);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		confirm();
		assertEquals(1, list.getCount());
		assertEquals("画报：海边的一天", rowTitle(list, 0));

		// With a single row left, selecting everything makes the count 1.
		screen.findViewById(R.id.fav_checked_btn).performClick();
		AppDriver.settle(200);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		confirm();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.favorites_isnull_warn_text).getVisibility());

		// Reopened again, so the emptiness is checked in the file, not only on screen.
		restart();
		assertNull(NewsFavoritesDB.getInstance(RuntimeEnvironment.getApplication()).fetchDataById(1204));
		assertEquals(0, NewsFavoritesDB.getInstance(RuntimeEnvironment.getApplication()).getCounts());
	}

	/** The button stores or removes; the cap of 200 holds in an article and in a pictorial. */
	@Test
	public void favouriteButtonTogglesUpToTheCap() throws Exception {
		NewsFavoritesDB store = NewsFavoritesDB.getInstance(main);
		// 199 rows leave room for exactly one more under the cap of 200: the article becomes the
		// 200th, and the pictorial, as the 201st, is refused.
		for (int id = 1; id <= 199; id++) {
			Data data = new Data();
			data.setId(id);
			store.insertData(data);
		}
		// Closed so that the screens, through the same singleton, find every row written.
		store.close();

		Activity article = open("春季衬衫的五种穿法");
		View button = article.findViewById(R.id.favorites_btn);
		button.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, button.getTag());
		Activity pictorial = open("画报：海边的一天");
		pictorial.findViewById(R.id.img1).performClick();
		assertEquals("收藏已达上限", ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.FALSE, pictorial.findViewById(R.id.img1).getTag());

		// back returns to the article, still on the stack beneath the pictorial, so its button can
		// be clicked again to remove its favourite, which brings the count back to 199.
		AppDriver.back();
		button.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.FALSE, button.getTag());
		restart();
		store = NewsFavoritesDB.getInstance(main);
		assertEquals(199, store.getCounts());
		assertNull(store.fetchDataById(1207));
		assertNull(store.fetchDataById(1204));
	}

	/** Stored rows show their own content: a picture set of two pictures, an article's summary, or the start of its text when it has none, also in the row a deletion frees. */
	@Test
	public void rowsShowTheirOwnContent() throws Exception {
		NewsFavoritesDB store = NewsFavoritesDB.getInstance(main);
		Page page = new Page();
		// The text between [img] and [/img] is left out of the row's summary, so the start of the
		// text reads "海边的一天从清晨开始".
		page.setContent("海边的一天[img]http://img1.cdn.example/pic/x-300x300.jpg[/img]从清晨开始");
		Data plain = new Data();
		plain.setId(11);
		plain.setTitle("没有摘要");
		plain.setPages(new ArrayList<Page>(Arrays.asList(page)));
		store.insertData(plain);
		Data summed = new Data();
		summed.setId(12);
		summed.setTitle("有摘要");
		summed.summary = "一句摘要";
		store.insertData(summed);
		Data set = new Data();
		set.setId(13);
		set.setTitle("两张图的图集");
		// showType 1 with two imgCollections entries makes this row a picture set.
		set.showType = 1;
		set.imgCollections = new String[] {"http://img1.cdn.example/pic/g13a-300x300.jpg",
				"http://img1.cdn.example/pic/g13b-300x300.jpg"};
		store.insertData(set);
		store.close();

		Activity screen = favourites();
		ListView list = (ListView) screen.findViewById(R.id.favorites_news_listview);
		assertEquals(3, list.getCount());
		// The set, stored last, comes first; the summed article is row 1 and the plain one is row
		// 2.
		assertEquals("两张图的图集", rowTitle(list, 0));
		assertEquals("一句摘要", rowSummary(list, 1));
		assertEquals("海边的一天从清晨开始", rowSummary(list, 2));

		screen.findViewById(R.id.right_view).performClick();
		AppDriver.settle(200);
		// Deleting row 1 moves the plain article up into its view, which must then show the plain
		// article's own text, not the deleted one's summary.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.settle(200);
		screen.findViewById(R.id.fav_delete_btn).performClick();
		confirm();
		assertEquals("没有摘要", rowTitle(list, 1));
		assertEquals("海边的一天从清晨开始", rowSummary(list, 1));
	}
}
