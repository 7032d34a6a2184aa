/*
 * A Robolectric test of the search screen, opened the way a list screen opens it, through
 * SearchActivity.showSearch from a bare activity. It checks that a blank keyword toasts and sets
 * no list. It also checks that a keyword whose total fits one page hides "more", and that a total
 * of 21 needs "more" once to reach the last result. The catalogue change that shrinks the total is
 * undone in finally before the second search.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.video.VideoDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue;

public class SearchActivityTest extends AppTestCase {
	/** Opened from the lecture list's search action; an empty keyword toasts, a keyword pages to its total. */
	@Test
	public void searchesAndPages() {
		// A bare activity stands in as the launching screen; the intent showSearch starts is
		// captured and passed to launch.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		SearchActivity.showSearch(list, "video");
		SearchActivity a = launch(SearchActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("在线讲座检索", a.getTitle());
		EditText key = a.findViewById(R.id.searchText);
		// A keyword of only spaces is treated as empty.
		key.setText("  ");
		a.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入检索词", ShadowToast.getTextOfLatestToast());
		assertNull(a.getListAdapter());
		key.setText("历史");
		// A full first page holding the whole total offers no more.
		Catalogue.Item last = server.catalogue.item("video", 229);
		List<String> subjects = last.subjects;
		try {
			last.subjects = List.of("教育");
			a.findViewById(R.id.searchBtn).performClick();
			waitUntil(() -> a.getListAdapter() != null && a.getListAdapter().getCount() == 20);
			assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		} finally {
			last.subjects = subjects;
		}
		// A new search starts again from the first result; "more" appends the rest of the 21.
		a.findViewById(R.id.searchBtn).performClick();
		waitUntil(() -> a.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		assertEquals(20, a.getListAdapter().getCount());
		a.findViewById(R.id.more).performClick();
		waitUntil(() -> a.getListAdapter().getCount() == 21);
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		ListView lv = a.getListView();
		// Position 20 is the 21st result, which loaded through "more"; its detail id is 201.
		lv.performItemClick(a.getListAdapter().getView(20, null, lv), 20, 20);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("id"));
	}
}
