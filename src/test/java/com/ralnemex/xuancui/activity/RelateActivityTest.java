/*
 * Robolectric tests of the related-resources screen (RelateActivity), built from the type, id and
 * search-word extras. When related items exist, it lists them under separator rows named by model,
 * and a tap opens the item's detail screen. With no related items it starts WebViewChildActivity
 * on the site's related-resources page. With no network it toasts and finishes in onCreate.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.activity.book.BookDetailActivity;

import greendroid.widget.item.ArrowItem;
import greendroid.widget.item.SeparatorItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RelateActivityTest extends AppTestCase {
	private static Intent relate(String type, String id, String word) {
		// The screen reads exactly these three extras: resourceType, resourceId and searchWord.
		return new Intent(RuntimeEnvironment.getApplication(), RelateActivity.class).putExtra("resourceType", type)
				.putExtra("resourceId", id).putExtra("searchWord", word);
	}

	/** A book's related items grouped under their model's name; a tap opens the item's detail. */
	@Test
	public void groupsRelatedItemsAndOpensDetail() {
		RelateActivity a = launch(RelateActivity.class, relate("book", "101", "红楼梦"));
		// Loading runs off the main thread, so the test polls until the four rows arrive: two
		// separators, each followed by one item.
		waitUntil(() -> a.getListAdapter().getCount() == 4);
		assertEquals("红楼梦--相关资源", a.getTitle());
		ListView lv = a.getListView();
		ListAdapter adapter = a.getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			Object row = adapter.getItem(i);
			// A separator's text is a group name and an ArrowItem's text is an item title. For
			// example, the rows read 经典阅读|论语|在线讲座|文学讲坛第1讲|.
			rows.append(row instanceof SeparatorItem ? ((SeparatorItem) row).text : ((ArrowItem) row).text).append('|');
		}
		assertEquals("经典阅读|论语|在线讲座|文学讲坛第1讲|", rows.toString());
		// Position 1 is the first ArrowItem (论语), whose detail id is 102.
		lv.performItemClick(adapter.getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
	}

	/** Nothing related opens the web page instead; without a network the screen closes at once. */
	@Test
	public void fallsBackToWebPageOrCloses() {
		// Book 999 has no related items on the test server, which triggers the web-page fallback.
		RelateActivity a = launch(RelateActivity.class, relate("book", "999", "无此书"));
		// peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
		// below still finds it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent wap = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewChildActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals("无此书的相关资源", wap.getStringExtra("TITLE"));
		// The search word must arrive URL-encoded, followed by the type and id, in this parameter
		// order.
		assertTrue(wap.getStringExtra("URL").endsWith("relationResource?fromapp=android_xuancui&searchWord=" + Uri.encode("无此书") + "&resourceType=book&resourceId=999"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen treats as no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only create() is run, so the check shows the screen finishes within onCreate itself.
		RelateActivity b = Robolectric.buildActivity(RelateActivity.class, relate("book", "101", "红楼梦")).create().get();
		assertTrue(b.isFinishing());
		assertEquals("网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
