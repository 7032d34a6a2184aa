package com.ralnemex.xuancui.activity.pad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTabHost;

import server.Catalogue;

@Config(qualifiers = "xlarge-land")
public class PadHostActivityTest extends AppTestCase {
	/** The titles of the server's items of this type that are recommended (or top), newest first. */
	private static List<String> titles(String type, boolean top) {
		return server.catalogue.items(type, null).stream().filter(i -> top ? i.top : i.recommend)
				.sorted(Comparator.comparingLong(i -> -i.id)).map(i -> i.title).toList();
	}

	private static List<String> cells(PadTopActivity top, int gridId) {
		GridView grid = top.findViewById(gridId);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			cells.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gd_text)).getText().toString());
		}
		return cells;
	}

	/** Eight tabs; the home tab's banner shows the head item and its PadTopActivity fills three grids. */
	@Test
	public void tabsBannerAndHomeGrids() {
		PadHostActivity host = launch(PadHostActivity.class);
		TabHost tabs = host.getTabHost();
		Catalogue c = server.catalogue;
		TextView banner = host.findViewById(R.id.gd_text);
		waitUntil(() -> banner.getText().toString().equals(c.item(c.head.type, c.head.id).title));
		Intent home = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getCurrentTabSpec());
			shown.add(spec.getIndicatorLabel() + " " + spec.getContentAsIntent().getComponent().getShortClassName());
		}
		assertEquals(List.of("精彩聚焦 .activity.pad.PadTopActivity", "文化视听 .activity.video.VideoListActivity",
				"图文专题 .activity.zhuanti.ZhuantiListActivity", "经典阅读 .activity.book.BookListActivity",
				"博士论文摘要 .activity.WebViewActivity", "龙源期刊 .activity.WebViewActivity",
				"讲座预告 .activity.WebViewActivity", "书刊推介 .activity.WebViewActivity"), shown);

		PadTopActivity top = launch(PadTopActivity.class, home);
		waitUntil(() -> cells(top, R.id.bookGrid).equals(titles("book", false)) && cells(top, R.id.videoGrid).equals(titles("video", false))
				&& cells(top, R.id.zhuantiGrid).equals(titles("zhuanti", false)));
		GridView videos = top.findViewById(R.id.videoGrid);
		videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
		assertEquals(".activity.video.VideoDetailActivity", shadowOf(top).getNextStartedActivity().getComponent().getShortClassName());
	}

	/** Search shows on the tabs of a model and opens SearchActivity for that model; other tabs hide it. */
	@Test
	public void searchShownOnModelTabs() {
		PadHostActivity host = launch(PadHostActivity.class);
		List<String> models = new ArrayList<String>();
		for (int tab = 0; tab < 5; tab++) {
			host.getTabHost().setCurrentTab(tab);
			String model = null;
			if (item(host, R.id.main_action_search).getItemView().getVisibility() == View.VISIBLE) {
				tap(host, R.id.main_action_search);
				model = shadowOf(host).getNextStartedActivity().getStringExtra("resourceType");
			}
			models.add(model);
		}
		assertEquals(Arrays.asList(null, "video", "zhuanti", "book", null), models);
	}

	/** A server error on the home banner's item toasts and leaves the screen running. */
	@Test
	public void bannerServerErrorToasts() {
		launchWithHeadFailing(PadHostActivity.class);
	}

	/** Shows the tab, blanks the banner, makes the server's data newer and taps refresh; gives the banner's text after. */
	private static String refresh(PadHostActivity host, int tab, String before) {
		TextView banner = host.findViewById(R.id.gd_text);
		host.getTabHost().setCurrentTab(tab);
		waitUntil(() -> banner.getText().toString().equals(before));
		banner.setText("");
		server.catalogue.lastUpdateTime = "209" + tab + "-01-01 00:00:00";
		tap(host, R.id.main_action_refresh);
		if (tab < 4) {
			waitUntil(() -> banner.length() > 0);
		}
		for (int i = 0; i < 10; i++) {
			step();
		}
		return banner.getText().toString();
	}

	/** Refresh reloads the banner of the tab shown: the head on tab 0, the tab's own type on tabs 1-3, none on web tabs. */
	@Test
	public void refreshReloadsShownTabsBanner() {
		PadHostActivity host = launch(PadHostActivity.class);
		Catalogue c = server.catalogue;
		String head = c.item(c.head.type, c.head.id).title;
		String video = titles("video", true).get(0);
		String time = c.lastUpdateTime;
		try {
			assertEquals(head, refresh(host, 0, head));
			assertEquals(video, refresh(host, 1, video));
			assertEquals("", refresh(host, 4, video));
		} finally {
			c.lastUpdateTime = time;
		}
	}
}
