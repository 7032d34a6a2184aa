/*
 * Tests the lecture grid opened with a subject extra against the server's catalogue. The first
 * test waits for a first page of 20 lectures; the more button then adds one lecture for 21 in all
 * and is hidden. A tap on that last cell opens its detail screen, and the home button finishes the
 * grid. The second test changes a lecture's title and moves the server's lastUpdateTime forward,
 * then expects refresh to show the new title; both values are restored in finally.
 */
package com.ralnemex.xuancui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Catalogue;

public class VideoMoreListActivityTest extends AppTestCase {
	/** Opened with a subject as the lecture list's "更多" opens it: grid, "more" pages, tap, home. */
	@Test
	public void listsSubjectAndPages() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoMoreListActivity.class).putExtra("subject", "历史")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		VideoMoreListActivity a = launch(VideoMoreListActivity.class, i);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		Button more = a.findViewById(R.id.more);
		// The adapter can still be null right after launch, so the wait checks it before counting
		// cells.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		assertEquals("历史", a.getTitle());
		// With a subject given, the top resource view stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.resource_top_view).getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 21);
		assertEquals(View.GONE, more.getVisibility());
		// Position 20 is the 21st cell, the one the more button added, and its detail intent
		// carries id "201".
		grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 20);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("id"));
		// The home button finishes this screen rather than staying on it.
		a.getGDActionBar().getHomeButtonView().performClick();
		assertTrue(a.isFinishing());
	}

	/** The refresh action shows the subject's changed data from the server. */
	@Test
	public void refreshShowsChangedData() {
		VideoMoreListActivity a = launch(VideoMoreListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoMoreListActivity.class).putExtra("subject", "考古"));
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		Catalogue.Item lecture = server.catalogue.items("video", "考古").get(0);
		String title = lecture.title, time = server.catalogue.lastUpdateTime;
		try {
			lecture.title = "新的考古讲座";
			// Moving lastUpdateTime forward marks the server's data as newer alongside the title
			// change.
			server.catalogue.lastUpdateTime = "2012-07-01 08:00:00";
			tap(a, R.id.main_action_refresh);
			waitUntil(() -> ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.gd_text)).getText().equals("新的考古讲座"));
		} finally {
			// Restoring in finally keeps the shared catalogue unchanged for later tests even if
			// the wait fails.
			lecture.title = title;
			server.catalogue.lastUpdateTime = time;
		}
	}
}
