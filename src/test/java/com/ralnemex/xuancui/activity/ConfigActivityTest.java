/*
 * Robolectric tests of the settings screen (ConfigActivity): its clear-cache row and its
 * Weibo-unbind row. Each test seeds state through CommonApi or LocalStore, launches the screen
 * with AppTestCase's launch, and clicks a row through tapRow. It then checks the toast, the row
 * count and the state the tap left behind.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.util.cache.CacheUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConfigActivityTest extends AppTestCase {
	/**
	 * The OPF address of book 101. CommonApi.detail puts it in the disk cache, so seeing it before
	 * the tap and not after shows the disk cache was emptied.
	 */
	private static final String OPF = "http://wap.nlc.gov.cn/api/book/101.opf";

	/** Taps the settings row at this position; gives the rows left. */
	private static int tapRow(ConfigActivity a, int position) {
		ListView list = a.getListView();
		// getView with a null convertView builds a fresh row view, and performClick fires that
		// view's own click listener, not the list's item-click listener. The count is read after
		// the click, so it reflects any rows the tap removed.
		list.getAdapter().getView(position, null, list).performClick();
		return list.getAdapter().getCount();
	}

	/** Clear cache empties the stored lists, the head item, the books read and the disk cache. */
	@Test
	public void clearCacheEmptiesCaches() throws Exception {
		// These three calls fill the head item, the stored "book" recommendations, the book held
		// by MRApplication and the disk cache, so the tap has something to clear.
		CommonApi.recommend_top();
		CommonApi.refreshRecommend("book");
		CommonApi.detail("book", "101");
		assertTrue(CacheUtil.getCacheUtil().containsKey(OPF));
		ConfigActivity a = launch(ConfigActivity.class);
		// With no Weibo account stored the list has 2 rows and row 1 is clear cache; the count
		// stays 2 after the tap.
		assertEquals(2, tapRow(a, 1));
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertNull(CommonApi.recommend_top);
		assertEquals("", LocalStore.getLocalStoreInstance().get("recommend_top.title", ""));
		assertTrue(CommonApi.getRefreshRecommendNlcResource("book").isEmpty());
		assertNull(MRApplication.getBook("book", "101"));
		assertFalse(CacheUtil.getCacheUtil().containsKey(OPF));
		// The disk cache stays enabled after clearing, so later fetches can be cached again.
		assertTrue(CacheUtil.getCacheUtil().isDiskCacheEnabled());
	}

	/** The unbind-Weibo row shows only with a stored account; tapping it deletes the account and tokens. */
	@Test
	public void unbindWeiboOnlyWhenBound() {
		// With no account stored the unbind row is absent and only 2 rows show.
		assertEquals(2, launch(ConfigActivity.class).getListAdapter().getCount());
		LocalStore store = LocalStore.getLocalStoreInstance();
		String[] keys = {"WEIBO_ACCOUNT", "ACCESS_TOKEN", "ACCESS_TOKEN_SECRET"};
		for (String key : keys) {
			store.update(key, "x");
		}
		ConfigActivity a = launch(ConfigActivity.class);
		// With all three keys stored the list grows to 4 and row 3 is unbind; tapping it leaves 3
		// rows.
		assertEquals(4, a.getListAdapter().getCount());
		assertEquals(3, tapRow(a, 3));
		assertEquals("微博帐号已解除绑定", ShadowToast.getTextOfLatestToast());
		for (String key : keys) {
			// Each key now reads back as the "" default.
			assertEquals("", store.get(key, ""));
		}
	}
}
