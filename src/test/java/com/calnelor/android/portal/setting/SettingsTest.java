/*
 * Robolectric tests of the settings screen and of FileUtil's move helpers. settingsJob builds
 * state as a user would: a saved login, an opened and favourited article, image cache files and
 * the yokafashion preferences. It then clears the cache and checks that only the cache went, while
 * the favourite, the read mark and the login survive. filesMovedAndDeleted works in a private
 * folder under the cache dir and checks that failed moves leave their source intact.
 */
package com.calnelor.android.portal.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;
import com.calnelor.stub.server.Store;
import com.calnelor.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Settings: the version, and clearing the cache while favourites, login and read marks stay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

	/**
	 * Sets a static field to null by reflection, so the next getInstance builds a new singleton
	 * for this test's application. The field must be static, since null is passed as the instance.
	 */
	private static void dropSingleton(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Files under dir, the image cache's own journal aside. */
	private static long files(File dir) {
		// Counts recursively. A folder with two images and a journal in a subfolder gives 2, and a
		// null listFiles, for a missing folder, counts as 0.
		long n = 0;
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			n += list[i].isDirectory() ? files(list[i]) : list[i].getName().equals("journal") ? 0 : 1;
		}
		return n;
	}

	@Test
	public void settingsJob() throws Exception {
		AppDriver.boot();
		dropSingleton(NewsFavoritesDB.class, "instance");
		dropSingleton(ReadStateUtil.class, "readStateUtil");
		Context app = RuntimeEnvironment.getApplication();
		JsonObject account = StubServer.store().account(Store.TEST_USER);
		SharedPreferences login = app.getSharedPreferences("login_sharedPreferenceName", Context.MODE_PRIVATE);
		// Written before launch so that the home screen restores this user.
		login.edit().putString("login_user_name", Store.TEST_USER).putString("login_password", Store.TEST_PASSWORD)
				.putString("avatar", account.get("avatar").getAsString())
				.putString("login_uid", account.get("uid").getAsString()).commit();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(2500);
		// Drains every intent started during startup; the body is empty because each nextStarted
		// call takes one intent off the queue.
		while (AppDriver.nextStarted() != null) {
			// the update offer at start is not part of this job
		}
		ListView list = (ListView) main.findViewById(R.id.channel_list_view).findViewById(android.R.id.list);
		// The position just after the list's headers is the first article.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity article = AppDriver.follow();
		AppDriver.settle(1500);
		article.findViewById(R.id.favorites_btn).performClick();
		AppDriver.back();
		// Opening the article filled the image cache and wrote the yokafashion preferences, so
		// clearing the cache has something to remove.
		assertTrue(files(new File(Directory.FASHION)) > 0);
		assertFalse(app.getSharedPreferences("yokafashion", Context.MODE_PRIVATE).getAll().isEmpty());

		main.showRight();
		AppDriver.advance(300);
		main.findViewById(R.id.sublayout6).performClick();
		Activity settings = AppDriver.follow();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		TextView size = (TextView) settings.findViewById(R.id.total_size);
		assertNotEquals("0M", size.getText().toString());

		settings.findViewById(R.id.clear_cache_rl).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要清除缓存吗？", shadowOf(ask).getMessage().toString());
		// Confirms the clear-cache dialog; settle then lets the clearing finish before its results
		// are checked.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(1000);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertEquals("0M", size.getText().toString());
		assertEquals(0, files(new File(Directory.FASHION)));
		assertTrue(app.getSharedPreferences("yokafashion", Context.MODE_PRIVATE).getAll().isEmpty());

		// The favourite and the read mark for 1207 survive, and so do the saved and in-memory
		// login.
		assertNotNull(NewsFavoritesDB.getInstance(app).fetchDataById(1207));
		assertTrue(ReadStateUtil.getIntance().hasReaded("12_1207"));
		assertEquals(Store.TEST_USER, login.getString("login_user_name", ""));
		assertEquals(Store.TEST_USER, YokaConfig.user.getUsername());
	}

	/** A move whose copy fails keeps its source; a folder goes with its subfolders. */
	@Test
	public void filesMovedAndDeleted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File root = new File(app.getCacheDir(), "moves");
		File folder = new File(root, "folder");
		new File(folder, "sub").mkdirs();
		Files.write(new File(folder, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(folder, "sub/b.txt").toPath(), "b".getBytes());
		File one = new File(root, "one.txt");
		Files.write(one.toPath(), "1".getBytes());

		// The target's folder does not exist, so the copy fails and the source must remain.
		FileUtil.moveFile(app, one.getPath(), new File(root, "missing/one.txt").getPath());
		assertTrue(one.exists());
		File blocked = new File(root, "blocked");
		blocked.mkdirs();
		// A plain file named sub sits where the subfolder would go, so the copy fails and nothing
		// under folder is removed.
		Files.write(new File(blocked, "sub").toPath(), "a file where the subfolder would go".getBytes());
		FileUtil.moveFolder(app, folder.getPath(), blocked.getPath());
		assertTrue(new File(folder, "sub/b.txt").exists());

		File moved = new File(root, "moved");
		// With a free target, the whole tree, subfolder included, is copied and the source folder
		// is removed.
		FileUtil.moveFolder(app, folder.getPath(), moved.getPath());
		assertEquals("b", new String(Files.readAllBytes(new File(moved, "sub/b.txt").toPath())));
		assertFalse(folder.exists());
	}
}
