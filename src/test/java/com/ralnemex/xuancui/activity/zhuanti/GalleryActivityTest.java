/*
 * Robolectric tests of the topic gallery screen and the page viewer it opens. Each test puts a
 * topic book into the app-wide MRApplication.application.zhuanti slot before it launches
 * GalleryActivity. The first test checks the grid, then launches ImageViewFlowActivity with the
 * intent the grid started. It then drives the viewer's ViewFlow with synthetic touch events and
 * clicks. The second test sets the slot to null to reach the no-topic path.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.api.CommonApi;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import nl.siegmann.epublib.epub.EpubReader;

import org.junit.Test;
import org.taptwo.android.widget.ViewFlow;

public class GalleryActivityTest extends AppTestCase {
	/** The page the viewer shows now. */
	private static View shown(ViewFlow flow) {
		// Reads index 0 while the first page is selected and index 1 otherwise. This treats the
		// loaded list as starting one page before the selection whenever one precedes it. At
		// position 2, for example, it reads entry 1.
		return flow.getmLoadedViews().get(Math.min(1, flow.getSelectedItemPosition()));
	}

	private static String text(View page, int id) {
		// Throws if the id is missing or is not a TextView, so a layout change fails here rather
		// than comparing wrong text.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** A finger dragged from right to left across the viewer. */
	private static void swipeLeft(ViewFlow flow) {
		// The base time for the gesture; each event advances it by 20 ms.
		long t = SystemClock.uptimeMillis();
		int w = flow.getWidth(), y = flow.getHeight() / 2;
		// The x steps run from 10 px inside the right edge, through two thirds and one third of
		// the width, to 10 px from the left edge. On a 480 px wide flow that is 470, 320, 160, 10,
		// 10, all at mid-height.
		int[][] moves = {{MotionEvent.ACTION_DOWN, w - 10}, {MotionEvent.ACTION_MOVE, w * 2 / 3}, {MotionEvent.ACTION_MOVE, w / 3},
				{MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}};
		for (int[] m : moves) {
			// Java evaluates arguments left to right, so the first argument gets t before the
			// increment and the event time gets t after it. Each event is therefore 20 ms after
			// the previous one.
			MotionEvent e = MotionEvent.obtain(t, t += 20, m[0], m[1], y, 0);
			flow.dispatchTouchEvent(e);
			// The event goes back to the pool only after the flow has handled it.
			e.recycle();
		}
	}

	/** The grid shows the topic's pages; a tap opens the viewer there, which swipes on and toggles captions. */
	@Test
	public void showsPagesAndSwipes() throws Exception {
		// Must be set before launch, since the gallery reads its pages from this slot.
		MRApplication.application.zhuanti = CommonApi.detail("zhuanti", "301").items.get(0);
		GalleryActivity g = launch(GalleryActivity.class);
		assertEquals("古代地图珍藏", g.getTitle());
		GridView grid = g.findViewById(R.id.myGrid);
		ListAdapter cells = grid.getAdapter();
		assertEquals(3, cells.getCount());
		// A null convert view makes the adapter inflate a fresh cell for the second page.
		View cell = cells.getView(1, null, grid);
		assertEquals("郑和航海图", text(cell, R.id.gd_text));
		// Only records the intent the activity starts; the viewer is launched by hand from it
		// below.
		grid.performItemClick(cell, 1, 1);
		Intent show = shadowOf(g).getNextStartedActivity();
		ImageViewFlowActivity v = launch(ImageViewFlowActivity.class, show);
		ViewFlow flow = v.getViewFlow();
		// The viewer opens at the tapped position, not at the start.
		assertEquals(1, flow.getSelectedItemPosition());
		// The title carries the page's one-based index and the page count, here 2 of 3.
		assertEquals("郑和航海图(2/3)", text(shown(flow), R.id.title));
		assertEquals("明代航海图。", text(shown(flow), R.id.desc));
		swipeLeft(flow);
		// One right-to-left drag moves exactly one page, onto the last of the three.
		assertEquals(2, flow.getSelectedItemPosition());
		View page = shown(flow);
		assertEquals("皇舆全览图(3/3)", text(page, R.id.title));
		// A tap hides the bar and captions; another shows them again
		page.performClick();
		assertEquals(View.GONE, v.getGDActionBar().getVisibility());
		// Every loaded page must hide its captions, not only the one on screen, so a swipe after
		// the tap shows no caption.
		for (View p : flow.getmLoadedViews()) {
			assertEquals(View.GONE, p.findViewById(R.id.title).getVisibility());
			assertEquals(View.GONE, p.findViewById(R.id.scrollDesc).getVisibility());
		}
		page.performClick();
		assertEquals(View.VISIBLE, v.getGDActionBar().getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.desc).getVisibility());
	}

	/** Pages without a thumbnail still show in the grid; with no topic, the gallery and its home lead to the topic list. */
	@Test
	public void noThumbnailOrNoTopic() throws Exception {
		String url = "http://wap.nlc.gov.cn/api/zhuanti/301.opf";
		// Strips every thumbnail attribute from the fetched package document, so no page has a
		// thumbnail.
		String opf = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(" thumbnail=\"[^\"]*\"", "");
		MRApplication.application.zhuanti = EpubReader.readOpf(new ByteArrayInputStream(opf.getBytes(StandardCharsets.UTF_8)), url);
		GalleryActivity g = launch(GalleryActivity.class);
		GridView grid = g.findViewById(R.id.myGrid);
		assertEquals("郑和航海图", text(grid.getAdapter().getView(1, null, grid), R.id.gd_text));
		// With no topic, the gallery starts the topic list on launch.
		MRApplication.application.zhuanti = null;
		GalleryActivity none = launch(GalleryActivity.class);
		none.getGDActionBar().getHomeButtonView().performClick();
		// Two intents are expected: one from the launch with no topic and one from the home
		// button. Both must name the topic list.
		for (int i = 0; i < 2; i++) {
			assertEquals(ZhuantiListActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
