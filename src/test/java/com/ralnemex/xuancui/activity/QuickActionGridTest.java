/*
 * Robolectric tests of the quick-action grid that drops down from the action bar's home button.
 * pick opens the popup, checks it has nine entries, taps one and checks that the popup closed. It
 * returns either the started screen's short class name and URL extra or, if nothing started, the
 * latest toast. The test runs it on TopActivity and on BookListActivity, so it covers both a
 * screen's own entry and entries for other screens.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookListActivity;

import greendroid.widget.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuickActionGridTest extends AppTestCase {
	/** Opens the screen's grid from the bar's home button, taps the entry and gives the screen it started. */
	private static String pick(Activity screen, int position) {
		// Clearing toasts first keeps a toast from an earlier pick from being read as this pick's
		// result.
		ShadowToast.reset();
		((ActionBar) screen.findViewById(R.id.gd_action_bar)).getHomeButtonView().performClick();
		// The grid is taken to be the application's most recent popup window, the one the
		// home-button click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.gdi_grid);
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Tapping an entry must dismiss the popup before any screen starts.
		assertFalse(popup.isShowing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		// When no screen started, the toast stands as the result. For example, the screen's own
		// entry yields "您正在此页".
		return next == null ? ShadowToast.getTextOfLatestToast()
				: next.getComponent().getShortClassName() + " " + next.getStringExtra("URL");
	}

	/** On a list screen and a plain screen the grid's entries open their screens; the own entry toasts. */
	@Test
	public void gridOpensScreensAndOwnEntryToasts() {
		TopActivity top = launch(TopActivity.class);
		// Entry 0 is TopActivity's own; entry 2 is BookListActivity's own, tested below.
		assertEquals("您正在此页", pick(top, 0));
		assertEquals(".activity.WebViewActivity http://wap.nlc.gov.cn/home/qikan?vt=8", pick(top, 7));
		assertEquals(".activity.book.BookListActivity null", pick(top, 2));
		BookListActivity books = launch(BookListActivity.class);
		assertEquals("您正在此页", pick(books, 2));
		assertEquals(".activity.ConfigActivity null", pick(books, 8));
		assertEquals(".activity.TopActivity null", pick(books, 0));
	}
}
