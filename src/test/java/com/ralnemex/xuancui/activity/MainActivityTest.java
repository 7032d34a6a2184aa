/*
 * Robolectric tests that each entry of the two home layouts starts the right screen. MainActivity
 * shows a grid of nine cells and TabMainActivity shows five tabs, the last of which leads to
 * MoreActivity's rows. tapEach clicks every entry from a given position on and records, for each,
 * the label shown, the short class name of the started screen and its "URL" extra. Each result is
 * compared with an expected list. Native screens carry no URL and print "null"; web entries all
 * open WebViewActivity.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowTabHost;

public class MainActivityTest extends AppTestCase {
	/**
	 * The middle of an expected web-entry string: a space, WebViewActivity's short class name, a
	 * space, then the site prefix. Each expected row appends its path after it.
	 */
	private static final String WEB = " .activity.WebViewActivity http://wap.nlc.gov.cn/";

	/** Taps each cell or row from first on; gives "label screen URL" for each. */
	private static List<String> tapEach(Activity screen, AdapterView<?> view, int first) {
		List<String> opened = new ArrayList<String>();
		for (int i = first; i < view.getAdapter().getCount(); i++) {
			// The item's view is passed with i as both position and id, so the adapter's
			// item-click listener sees the position it expects.
			view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
			// getNextStartedActivity pops the recorded intent, so each loop pass sees only the
			// intent its own tap started. A tap that starts nothing leaves next null and fails the
			// test here.
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The label is every text in the item view joined by TopActivityTest.text. A null URL
			// extra becomes "null" in the string.
			opened.add(TopActivityTest.text(view.getAdapter().getView(i, null, view)) + " "
					+ next.getComponent().getShortClassName() + " " + next.getStringExtra("URL"));
		}
		return opened;
	}

	/** MainActivity's nine cells open their screens, periodicals (7) and settings (8) too. */
	@Test
	public void mainCellsOpenTheirScreens() {
		MainActivity main = launch(MainActivity.class);
		// Cells 0 to 3 open native list screens, cells 4 to 7 open web pages, and cell 8 opens
		// settings.
		assertEquals(List.of("精选 .activity.TopActivity null", "图文专题 .activity.zhuanti.ZhuantiListActivity null",
				"文化视听 .activity.video.VideoListActivity null", "经典阅读 .activity.book.BookListActivity null",
				"讲座预告" + WEB + "api/video/notice?fromapp=android_xuancui",
				"书刊推介" + WEB + "api/book/recommend?fromapp=android_xuancui",
				"博士论文摘要" + WEB + "wapres/paperapp/searchform?fromapp=android_xuancui", "龙源期刊" + WEB + "home/qikan?vt=8",
				"设置 .activity.ConfigActivity null"), tapEach(main, (GridView) main.findViewById(R.id.myGrid), 0));
	}

	/** MainActivity opened first in the process sets up the app (device id, caches) as the other screens do. */
	@Test
	public void mainFirstInitsApp() {
		// Nulling these statics makes the run look like a fresh process, so unqueId can only come
		// back if launching MainActivity sets the app up itself.
		MRApplication.application = null;
		MRApplication.unqueId = null;
		launch(MainActivity.class);
		assertNotNull(MRApplication.unqueId);
	}

	/** TabMainActivity's five tabs; its "更多" tab's MoreActivity rows open their pages and settings. */
	@Test
	public void tabsAndMoreRowsOpenTheirScreens() {
		TabHost tabs = launch(TabMainActivity.class).getTabHost();
		List<String> shown = new ArrayList<String>();
		Intent content = null;
		// Only the last tab's intent stays in content, and that is the 更多 tab's MoreActivity
		// intent used below.
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getCurrentTabSpec());
			content = spec.getContentAsIntent();
			shown.add(spec.getIndicatorLabel() + " " + content.getComponent().getShortClassName());
		}
		assertEquals(List.of("精选 .activity.TopActivity", "图文专题 .activity.zhuanti.ZhuantiListActivity",
				"文化视听 .activity.video.VideoListActivity", "经典阅读 .activity.book.BookListActivity",
				"更多 .activity.MoreActivity"), shown);
		MoreActivity more = launch(MoreActivity.class, content);
		// Tapping starts at row 1, so row 0 of MoreActivity's list is not tapped. The periodicals
		// label here differs from the grid's.
		assertEquals(List.of("讲座预告" + WEB + "api/video/notice?fromapp=android_xuancui",
				"书刊推介" + WEB + "api/book/recommend?fromapp=android_xuancui",
				"博士论文摘要" + WEB + "wapres/paperapp/searchform?fromapp=android_xuancui", "龙源期刊阅读" + WEB + "home/qikan?vt=8",
				"设置 .activity.ConfigActivity null"), tapEach(more, more.getListView(), 1));
	}
}
