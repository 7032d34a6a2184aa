/*
 * Robolectric tests of the three resource list screens (topics, lectures and books), which share a
 * button bar of subjects, a grid of items, a "more" paging button and search and refresh actions.
 * Each test launches a screen and waits for its off-thread load. It then drives the bar through
 * touch events or the action items through tap, and checks the grid, the more button, the intents
 * started and the toasts. Catalogue fields are changed only inside try blocks and restored in
 * finally, so later tests see the server's data unchanged. The private helpers read the banner
 * text and the bar labels, find a bar button by label, and press it.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookListActivity;
import com.ralnemex.xuancui.activity.video.VideoListActivity;
import com.ralnemex.xuancui.activity.video.VideoMoreListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiDetailActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiListActivity;
import com.ralnemex.xuancui.model.NlcResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue;

public class ResourceListActivityTest extends AppTestCase {
	/** Topics list: banner, subject bar, grid, switching subject, tap opens detail, search action. */
	@Test
	public void topicListSwitchesSubjectAndOpensDetail() {
		ZhuantiListActivity<?> a = launch(ZhuantiListActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		// The test waits for both the grid's two cells and a non-empty banner text, because they
		// arrive asynchronously.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && text(a, R.id.gd_text).length() > 0);
		assertEquals("国图选粹--图文专题", a.getTitle());
		assertEquals("年画里的春节", text(a, R.id.gd_text));
		// bar adds a space after each label, which explains the trailing space.
		assertEquals("历史 地理 艺术 民俗 文字 ", bar(a));
		// The topics screen never shows the "more" paging button.
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		// Bar buttons are pressed here with a dispatched ACTION_UP, not performClick.
		touch(button(a, "民俗"));
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhuantiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("302", detail.getStringExtra("id"));
		// A resource of a type with no detail screen opens nothing
		NlcResource other = new NlcResource();
		other.resourceType = "periodical";
		// showDetail starts nothing for a type like "periodical" that has no detail screen.
		ResourceListActivity.showDetail(a, other);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Back to a subject already loaded: its rows come from the cache at once.
		touch(button(a, "历史"));
		// The test does not wait here, so the cached 历史 rows must be in place as soon as the touch
		// returns.
		assertEquals(2, grid.getAdapter().getCount());
		tap(a, R.id.main_action_search);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("zhuanti", search.getStringExtra("resourceType"));
	}

	/** Lectures: six subjects and "更多", "more" pages the 21 history lectures, "更多" opens the rest, also after clearing the cache. */
	@Test
	public void lectureListPagesAndListsMoreSubjects() {
		VideoListActivity<?> a = launch(VideoListActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		Button more = a.findViewById(R.id.more);
		// The first page holds 20 of the 21 history lectures, so the "more" button shows.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		assertEquals("历史 艺术 考古 文学 哲学 经济 更多 ", bar(a));
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds the last lecture, which reaches the total of 21 and hides "more";
		// its label stays 更多.
		waitUntil(() -> grid.getAdapter().getCount() == 21);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("更多", more.getText());
		// Clearing the cache in settings leaves "更多" the subjects the bar was built from.
		ConfigActivity config = launch(ConfigActivity.class);
		// Row 1 of the settings list is clear cache, the same row ConfigActivityTest taps.
		config.getListView().getAdapter().getView(1, null, config.getListView()).performClick();
		touch(button(a, "更多"));
		ListView list = a.findViewById(R.id.moreList);
		assertEquals(View.GONE, grid.getVisibility());
		// The 更多 list replaces the grid and has 2 rows; row 1 is the subject 教育, passed to
		// VideoMoreListActivity.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMoreListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("教育", i.getStringExtra("subject"));
		// Back to the current subject: the views swap back, the pages already loaded stay.
		touch(button(a, "历史"));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// Returning to the current subject shows the same 21 rows, not a reloaded first page of
		// 20.
		assertEquals(21, grid.getAdapter().getCount());
	}

	/** Books: the refresh action reloads banner and grid from the server when its data changed. */
	@Test
	public void bookListRefreshReloadsChangedData() {
		BookListActivity<?> a = launch(BookListActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && text(a, R.id.gd_text).length() > 0);
		assertEquals("文学 哲学 古典小说 ", bar(a));
		Catalogue.Item book = server.catalogue.item("book", 102);
		String title = book.title, time = server.catalogue.lastUpdateTime;
		try {
			book.title = "论语新解";
			// A newer lastUpdateTime is what marks the server data as changed, so the refresh
			// fetches again instead of keeping its cache.
			server.catalogue.lastUpdateTime = "2012-07-01 08:00:00";
			tap(a, R.id.main_action_refresh);
			// Both the banner and the first grid cell must show the renamed book 102.
			waitUntil(() -> text(a, R.id.gd_text).equals("论语新解")
					&& ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.gd_text)).getText().equals("论语新解"));
		} finally {
			book.title = title;
			server.catalogue.lastUpdateTime = time;
		}
	}

	/** A refresh with the server unreachable toasts, and its failed results reach the screen on the main thread. */
	@Test
	public void refreshWithServerUnreachableToasts() throws Exception {
		BookListActivity<?> a = launch(BookListActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// offline() comes from AppTestCase; the test runs it only after the first load has
		// finished.
		offline();
		tap(a, R.id.main_action_refresh);
		waitUntil(() -> "获取数据失败,请检查网络是否可用".equals(ShadowToast.getTextOfLatestToast()));
		// Ten steps let any results posted from the failed requests run before checking that no
		// thread died.
		for (int i = 0; i < 10; i++) {
			step();
		}
		assertNoThreadDied();
	}

	/**
	 * findViewById returns the first view with this id, which here is the banner's text rather
	 * than a grid cell's.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String bar(Activity a) {
		LinearLayout bar = a.findViewById(R.id.buttonBar);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			b.append(((Button) bar.getChildAt(i)).getText()).append(' ');
		}
		return b.toString();
	}

	private static Button button(Activity a, String text) {
		LinearLayout bar = a.findViewById(R.id.buttonBar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((Button) bar.getChildAt(i)).getText().equals(text)) {
				return (Button) bar.getChildAt(i);
			}
		}
		// A missing label fails the test and names the label that was not found.
		throw new AssertionError(text);
	}

	private static void touch(View v) {
		// obtain takes downTime 0, eventTime 0, the action, x 0, y 0 and metaState 0, so this
		// sends a lone ACTION_UP at the view's corner.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
