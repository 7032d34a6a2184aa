/*
 * Checks that the contents screen lists the NCX entries of the app-wide current book, and that
 * tapping one starts the reader and rewrites the saved reading place. A config at page 7 of 3.html
 * is saved first, so the test can see the tap replace both the URL and the page.
 */
package com.ralnemex.xuancui.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.book.BookReadConfig;
import com.ralnemex.xuancui.util.LocalStore;

import org.junit.Test;

import nl.siegmann.epublib.domain.TOCReference;

public class BookDirActivityTest extends AppTestCase {
	/** The book's NCX fills the contents; a tap opens the reader at that entry, moving the kept place there. */
	@Test
	public void listsContentsAndOpensEntry() throws Exception {
		MRApplication.application.book = CommonApi.detail("book", "101").items.get(0);
		BookReadConfig kept = new BookReadConfig();
		kept.id = 101L;
		kept.currentpage = 7;
		kept.url = "http://wap.nlc.gov.cn/api/book/101/3.html";
		BookViewActivity.saveBookReadConfig(kept);
		BookDirActivity a = launch(BookDirActivity.class);
		assertEquals("红楼梦--目录", a.getTitle());
		// Entries are read only after all three are listed, so rows.getItem never looks at a
		// half-filled adapter.
		waitUntil(() -> a.getListAdapter().getCount() == 3);
		ListAdapter rows = a.getListAdapter();
		assertEquals("第二回 贾夫人仙逝扬州城", ((TOCReference) rows.getItem(1)).getTitle());
		ListView lv = a.getListView();
		// Position 1 is the second entry, which points into 2.html at the #chap2 anchor, and the
		// anchor stays in the reader's URL.
		lv.performItemClick(rows.getView(1, null, lv), 1, 1);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("http://wap.nlc.gov.cn/api/book/101/2.html#chap2", read.getStringExtra("URL"));
		assertTrue(read.getBooleanExtra("FROMDIR", false));
		BookReadConfig now = LocalStore.getLocalStoreInstance().getBookReadConfig(101);
		assertEquals(read.getStringExtra("URL"), now.url);
		// The saved place moves from 3.html page 7 to the entry's URL with page 0.
		assertEquals(0, now.currentpage);
	}
}
