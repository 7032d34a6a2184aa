/*
 * Lists the table of contents of MRApplication.application.book and opens the reader at a tapped
 * entry. The screen closes when no shared book is set. If the book has no contents entries, ncx
 * fetches them in the background, replaces the shared book with the returned one and refreshes the
 * adapter in place. A failed or empty fetch closes the screen.
 */
package com.ralnemex.xuancui.activity.book;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailListActivity;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.adapter.BookDirAdapter;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.XuancuiThread;

import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

public class BookDirActivity extends DetailListActivity {
	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookdir);
		if (MRApplication.application.book == null) {
			finish();
			return;
		}
		setTitle(MRApplication.application.book.getTitle() + "--目录");

		// The adapter is created even with a null or empty list, so ncx can later fill the same
		// adapter.
		List<TOCReference> tOCReferences = MRApplication.application.book.getTableOfContents().getTocReferences();
		BookDirAdapter adapter = new BookDirAdapter(this, tOCReferences);
		setListAdapter(adapter);
		// No table of contents in the book yet: load it from the server
		if (tOCReferences == null || tOCReferences.size() == 0)
			ncx();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each row's tag holds its TOCReference; rows without one are ignored.
		TOCReference toc = (TOCReference)v.getTag();
		if (toc == null)
			return;
		// The complete href of the entry is passed to the reader.
		BookViewActivity.showPage(this, toc.getCompleteHref(), true);
	}

	private void ncx() {
		if (MRApplication.application.book == null) {
			finish();
			return;
		}
		showLoading(true);

		new XuancuiThread(this, handler) {
			protected Result<Book> callServer() throws Exception {
				// The current shared book is passed along with its id to the contents request.
				return CommonApi.ncx(MRApplication.application.book.getId(), MRApplication.application.book);
			}

			protected void onResult(Result result) {
				showLoading(handler, false);
				// A result other than SUCCESS, or one with no items, closes the screen.
				if (Result.SUCCESS != result.code || result.items == null || result.items.size() <= 0) {
					finish();
					return;
				}

				// The returned book replaces the shared one, so later screens see the fetched
				// contents.
				MRApplication.application.book = (Book)result.items.get(0);
				BookDirAdapter adapter = (BookDirAdapter)getListAdapter();
				adapter.setTocReferences(MRApplication.application.book.getTableOfContents().getTocReferences());
				adapter.notifyDataSetChanged();
			}
		}.start();
	}
}
