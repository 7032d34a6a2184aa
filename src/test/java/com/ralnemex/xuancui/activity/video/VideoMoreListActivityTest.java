package com.ralnemex.xuancui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VideoMoreListActivityTest extends AppTestCase {
	/** Job 5: opened with a subject as the lecture list's "更多" opens it: grid, "more" pages, tap, home. */
	@Test
	public void listsSubjectAndPages() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoMoreListActivity.class).putExtra("subject", "历史")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		VideoMoreListActivity a = launch(VideoMoreListActivity.class, i);
		AdapterView<?> grid = a.findViewById(R.id.myGrid);
		Button more = a.findViewById(R.id.more);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		assertEquals("历史", a.getTitle());
		assertEquals(View.GONE, a.findViewById(R.id.resource_top_view).getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 21);
		assertEquals(View.GONE, more.getVisibility());
		grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 20);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201", detail.getStringExtra("id"));
		a.getActionBar_2().getHomeButtonView().performClick();
		assertTrue(a.isFinishing());
	}
}
