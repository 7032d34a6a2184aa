/*
 * Robolectric tests of the home screen (TopActivity): the list it builds, the taps on it, the exit
 * dialog, refresh and clear cache. home() derives the expected rows from the test server's
 * catalogue: the head item's title, then each section heading followed by that section's
 * recommended items, highest id first. Tests poll until the screen's rows, read as joined texts,
 * equal that list. text is package-visible and shared with MainActivityTest.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookDetailActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue;

public class TopActivityTest extends AppTestCase {
	/** The texts a view shows, its children's joined. */
	static String text(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(row(list, i)));
		}
		return rows;
	}

	/** A server error on the head item toasts and leaves the home screen running. */
	@Test
	public void headServerErrorToasts() {
		// launchWithHeadFailing from AppTestCase launches with the head request failing and
		// carries the test's checks.
		launchWithHeadFailing(TopActivity.class);
	}

	/** The home list the server's data makes: the head item, then each section's recommended items, newest first. */
	private static List<String> home() {
		Catalogue c = server.catalogue;
		List<String> rows = new ArrayList<String>(List.of(c.item(c.head.type, c.head.id).title));
		for (String[] section : new String[][] {{"图文专题", "zhuanti"}, {"文化视听", "video"}, {"经典阅读", "book"}}) {
			rows.add(section[0]);
			// Sorting by the negated id puts the highest id first. For example, ids 101 and 103
			// give 103 then 101.
			c.items(section[1], null).stream().filter(i -> i.recommend).sorted(Comparator.comparingLong(i -> -i.id))
					.forEach(i -> rows.add(i.title));
		}
		return rows;
	}

	private static void tapRow(TopActivity top, int position) {
		ListView list = top.getListView();
		list.performItemClick(row(list, position), position, position);
	}

	/** Head item and three sections from the server; a tap opens the item's detail; back asks to exit. */
	@Test
	public void showsSectionsOpensDetailsAndAsksBeforeExit() {
		TopActivity top = launch(TopActivity.class);
		waitUntil(() -> rows(top.getListView()).equals(home()));
		// Row 0 is the head item, a book on the test server, so its detail opens with the head's
		// id.
		tapRow(top, 0);
		Intent detail = shadowOf(top).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(server.catalogue.head.id), detail.getStringExtra("id"));
		tapRow(top, 1);
		// Row 1 is the 图文专题 heading, which opens nothing; row 2 is that section's first item.
		assertNull(shadowOf(top).getNextStartedActivity());
		tapRow(top, 2);
		assertEquals(ZhuantiDetailActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

		// The key is consumed and only raises the confirm dialog; the screen keeps running until
		// the user confirms.
		assertTrue(top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出吗？", shadowOf(ask).getMessage());
		assertFalse(top.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// step runs the work posted by the positive button before finishing and the exit flag are
		// checked.
		step();
		assertTrue(top.isFinishing());
		assertTrue(MRApplication.toExit);
	}

	/** Refresh asks the server again; the clear-cache menu item empties the caches and reloads. */
	@Test
	public void refreshAndClearCacheReload() throws Exception {
		TopActivity top = launch(TopActivity.class);
		waitUntil(() -> rows(top.getListView()).equals(home()));
		Catalogue.Ref head = server.catalogue.head;
		String time = server.catalogue.lastUpdateTime;
		try {
			// The head becomes video 201 and lastUpdateTime moves forward, so the refresh sees
			// changed data. Both are restored in finally.
			server.catalogue.head = new Catalogue.Ref();
			server.catalogue.head.type = "video";
			server.catalogue.head.id = 201;
			server.catalogue.lastUpdateTime = "2099-01-01 00:00:00";
			tap(top, R.id.main_action_refresh);
			waitUntil(() -> rows(top.getListView()).equals(home()));
		} finally {
			server.catalogue.head = head;
			server.catalogue.lastUpdateTime = time;
		}

		// A file placed in the cache directory must be deleted by clear cache, which shows the
		// disk files go too.
		File stale = new File(top.getCacheDir(), "stale");
		assertTrue(stale.createNewFile());
		// The options menu is built by hand on a RoboMenu, so item 0 is the clear-cache entry it
		// adds.
		Menu menu = new RoboMenu(top);
		top.onCreateOptionsMenu(menu);
		assertEquals("清空缓存", menu.getItem(0).getTitle());
		top.onOptionsItemSelected(menu.getItem(0));
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.exists());
		// Right after clearing, only the three headings are left before the reload refills the
		// list.
		assertEquals(List.of("图文专题", "文化视听", "经典阅读"), rows(top.getListView()));
		waitUntil(() -> rows(top.getListView()).equals(home()));
	}
}
