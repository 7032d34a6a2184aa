/*
 * Drives the book detail screen for book 101 of the test server's catalogue, checking that its
 * title and fields match the item's OPF data and that each action starts the expected screen with
 * extras naming book 101. Opening book 102's detail between taps checks that this screen keeps
 * acting on its own book rather than the one opened last. Sharing is checked twice: without a
 * Weibo token it starts the sign-in screen, then the list returned by shareSignedIn must hold
 * exactly the one expected status.
 */
package com.ralnemex.xuancui.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.WebViewChildActivity;
import com.ralnemex.xuancui.activity.WeiboAuthActivity;
import com.weibo.net.Weibo;

import java.util.List;

import org.junit.Test;

import server.Catalogue.Item;

public class BookDetailActivityTest extends AppTestCase {
	/** The book's OPF fills the screen; contents, bookmarks, read, related and share act on it. */
	@Test
	public void showsBookAndActs() {
		BookDetailActivity a = detail(BookDetailActivity.class, "book", 101);
		Item it = server.catalogue.item("book", 101);
		assertEquals("红楼梦", a.getTitle());
		assertEquals(opfFields(it), fields(a));
		tap(a, R.id.main_action_gallery);
		assertEquals(BookDirActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Another book's screen opened meanwhile takes over the app-wide book; this screen still acts on its own
		detail(BookDetailActivity.class, "book", 102);
		tap(a, R.id.book_action_bookmark);
		Intent marks = shadowOf(a).getNextStartedActivity();
		assertEquals(BookMarkActivity.class.getName(), marks.getComponent().getClassName());
		// The id travels as a string extra, so it is compared with "101" and not a number.
		assertEquals("101", marks.getStringExtra("book_id"));
		a.findViewById(R.id.clickplay).performClick();
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("http://wap.nlc.gov.cn/api/book/101/1.html", read.getStringExtra("URL"));
		// The lookup defaults to true, so this passes only if the screen explicitly put FROMDIR as
		// false.
		assertFalse(read.getBooleanExtra("FROMDIR", true));
		// Book 102 is opened again before the related tap, so the related search must also still
		// use book 101.
		detail(BookDetailActivity.class, "book", 102);
		a.findViewById(R.id.relateBtn).performClick();
		Intent relate = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewChildActivity.class.getName(), relate.getComponent().getClassName());
		// The title is percent-encoded as Uri.encode does it, and endsWith leaves the host and
		// path of the search unchecked.
		assertTrue(relate.getStringExtra("URL").endsWith("searchWord=" + Uri.encode("红楼梦") + "&resourceType=book&resourceId=101"));
		// Not signed in to Weibo: sharing signs in first; signed in: the status is posted
		Weibo.SHARED_STATUSES.clear();
		tap(a, R.id.main_action_share);
		assertEquals(WeiboAuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The expected status is title, two spaces, description, one space, then the item's
		// wap_resource_url.
		assertEquals(List.of(it.title + "  " + it.description + " " + it.meta.get("wap_resource_url")), shareSignedIn(a));
	}
}
