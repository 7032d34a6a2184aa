/*
 * Exercises the bookmark list of book 101 against bookmarks saved through LocalStore. Three marks
 * are saved, two for book 101 and one for 102, so the list must filter by the book_id extra and
 * show the newest first. Edit mode then renames one mark through its dialog and deletes another
 * through its check box, and each change is checked both in the adapter and in the store. After
 * edit mode is left, tapping the remaining mark must start the reader at that mark and copy its
 * URL and page into the saved reading config.
 */
package com.ralnemex.xuancui.activity.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.adapter.BookMarkAdapter;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.model.book.BookReadConfig;
import com.ralnemex.xuancui.util.LocalStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookMarkActivityTest extends AppTestCase {
	/** The book's bookmarks newest first; edit mode renames and deletes; a tap opens the reader at the mark. */
	@Test
	public void editsAndOpensBookmarks() throws Exception {
		MRApplication.application.book = CommonApi.detail("book", "101").items.get(0);
		LocalStore store = LocalStore.getLocalStoreInstance();
		BookReadConfig kept = new BookReadConfig();
		kept.id = 101L;
		kept.url = "http://wap.nlc.gov.cn/api/book/101/3.html";
		BookViewActivity.saveBookReadConfig(kept);
		// Mark n points at n.html, page n of 9; marks 1 and 2 belong to book 101 and mark 3 to
		// book 102, saved in that order.
		for (int n = 1; n <= 3; n++) {
			BookMark m = new BookMark();
			m.title = "书签" + n;
			m.url = "http://wap.nlc.gov.cn/api/book/101/" + n + ".html";
			m.currentpage = n;
			m.pagecount = 9;
			m.book_id = n < 3 ? "101" : "102";
			store.saveBookMark(m);
		}
		BookMarkActivity a = launch(BookMarkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookMarkActivity.class).putExtra("book_id", "101"));
		assertEquals("红楼梦--书签", a.getTitle());
		BookMarkAdapter rows = (BookMarkAdapter) a.getListAdapter();
		// Book 102's mark is left out, and 书签2, saved after 书签1, comes first.
		assertEquals(List.of("书签2", "书签1"), rows.getBookMarks().stream().map(m -> m.title).toList());
		ListView lv = a.getListView();
		View editBar = a.findViewById(R.id.bookmark_editbar);
		tap(a, R.id.book_action_bookmark_edit);
		assertEquals(View.VISIBLE, editBar.getVisibility());
		// Row 0 is the newest mark, 书签2, whose title the rename dialog must prefill.
		View row = rows.getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
		// Rename the newest
		row.findViewById(R.id.editbookmark).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText title = dialog.findViewById(R.id.title);
		assertEquals("书签2", title.getText().toString());
		title.setText("宝玉出场");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		assertEquals("书签修改成功", ShadowToast.getTextOfLatestToast());
		// The store's list for book 101 is also newest first, so get(0) is the renamed mark.
		assertEquals("宝玉出场", store.getBookMark("101").get(0).title);
		// Delete the oldest
		rows.getView(1, null, lv).findViewById(R.id.check).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(1, rows.getCount());
		assertEquals(List.of("宝玉出场"), store.getBookMark("101").stream().map(m -> m.title).toList());
		a.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, editBar.getVisibility());
		lv.performItemClick(rows.getView(0, null, lv), 0, 0);
		Intent read = shadowOf(a).getNextStartedActivity();
		// The remaining mark is the renamed one at 2.html, page 2, so the reader opens there.
		assertEquals("http://wap.nlc.gov.cn/api/book/101/2.html", read.getStringExtra("URL"));
		BookReadConfig now = store.getBookReadConfig(101);
		assertEquals(read.getStringExtra("URL"), now.url);
		// The kept config switches from 3.html to the mark's URL and takes its page, 2.
		assertEquals(2, now.currentpage);
		// Book 102's mark survives the filter and the delete.
		assertEquals(1, store.getBookMark("102").size());
	}
}
