/*
 * Drives the feedback screen reached from the main screen's right menu and checks what the app
 * does with a submission: a toast, the text kept in StubServer's store, and the screen closing
 * afterwards. The @Before method opens the screen into the shared field. Each test fills the two
 * text fields through send() and then reads toasts and the store. The night test goes back to the
 * main screen, flips the day/night item and reopens the page.
 */
package com.calnelor.android.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** Feedback from the right menu: sent and kept, or refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedbackTest {

	/**
	 * The feedback activity that start() opens; every test acts on it, except nightPage, which
	 * leaves it for the main screen.
	 */
	private Activity screen;

	@Before
	public void start() {
		// The right menu is shown and its second item clicked, with a 300 ms advance in between so
		// the click lands on the shown menu. follow() hands back the activity that click started.
		AppDriver.boot();
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(1500);
		main.showRight();
		AppDriver.advance(300);
		main.findViewById(R.id.sublayout2).performClick();
		screen = AppDriver.follow();
	}

	/**
	 * Fills content and contact, then submits; the 800 ms settle gives the submit time to produce
	 * its answer or refusal, and its toast, before the caller checks.
	 */
	private void send(String content, String contact) {
		((EditText) screen.findViewById(R.id.feedback_content)).setText(content);
		((EditText) screen.findViewById(R.id.feedback_contact_content)).setText(contact);
		screen.findViewById(R.id.feedback_submit_button).performClick();
		AppDriver.settle(800);
	}

	@Test
	public void feedbackJob() {
		// The content mixes CJK text with an ampersand, and the store must give it back unchanged
		// under acontents, with the contact under acontact.
		send("夜间模式下字太暗 & 图集翻页慢", "qq 12345");
		assertEquals("发送成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		Map<String, String> kept = StubServer.store().feedback().get(0);
		assertEquals("夜间模式下字太暗 & 图集翻页慢", kept.get("acontents"));
		assertEquals("qq 12345", kept.get("acontact"));
		// The screen is still open right after the success toast and is finishing only after
		// another 500 ms.
		assertFalse(screen.isFinishing());
		AppDriver.advance(500);
		assertTrue(screen.isFinishing());
	}

	/** The menu's favourites item opens the favourites kept as files, to read. */
	@Test
	@SuppressWarnings("unchecked")
	public void menuOpensTheFavouritesKeptAsFiles() throws Exception {
		// One favourite is written as a file: a serialized Data named by its id, 1207, in
		// Directory.DIRECTORY_FAVORITES.
		File dir = new File(Directory.DIRECTORY_FAVORITES);
		dir.mkdirs();
		Data kept = new Data();
		kept.setId(1207);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "1207")))) {
			out.writeObject(kept);
		}
		// Menu item id 1 must start ChannelDetailActivity with the kept Data first in its list
		// extra.
		screen.onOptionsItemSelected(new RoboMenuItem(1));
		Intent read = AppDriver.nextStarted();
		assertEquals(ChannelDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1207, ((ArrayList<Data>) read.getSerializableExtra("list")).get(0).getId());
	}

	/** Blank content, then no network: each refused with its message, nothing sent. */
	@Test
	public void refusedWithoutContentOrNetwork() {
		// Spaces alone count as empty content and are refused with the content message.
		send("   ", "qq 12345");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a submission whose content passes the check (an empty contact is
		// allowed) is refused with the network message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		send("图集翻页慢", "");
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server, and the screen stays open after both.
		assertTrue(StubServer.store().feedback().isEmpty());
		assertFalse(screen.isFinishing());
	}

	/** In night mode the page takes the night background. */
	@Test
	public void nightPage() {
		// back() returns the main screen under the feedback page; its sublayout4 item switches
		// between day and night.
		SlidingActivity main = (SlidingActivity) AppDriver.back();
		View dayNight = main.findViewById(R.id.sublayout4);
		dayNight.performClick();
		AppDriver.settle(300);
		try {
			main.showRight();
			AppDriver.advance(300);
			main.findViewById(R.id.sublayout2).performClick();
			Activity night = AppDriver.follow();
			assertEquals(night.getResources().getColor(R.color.root_view_background_color_night),
					((ColorDrawable) night.findViewById(R.id.feedback_main_layout).getBackground()).getColor());
		} finally {
			// The second click switches the mode back even when an assertion fails, so night mode
			// does not carry over.
			dayNight.performClick();
		}
	}
}
