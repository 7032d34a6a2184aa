/*
 * Shows the locally stored bookmarks of the book whose id arrives as the "book_id" extra, titled
 * from MRApplication.application.book and closed when that is null. The edit action shows or hides
 * the edit bar and switches the adapter's editing mode with it. Delete removes the adapter's
 * selected bookmarks from the local store first and only then from the list. Cancel hides the bar
 * and clears the selection, and tapping a row opens the reader at that bookmark.
 */
package com.ralnemex.xuancui.activity.book;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailListActivity;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.adapter.BookMarkAdapter;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;

import java.util.List;

public class BookMarkActivity extends DetailListActivity {
	private Button cancel;
	private Button delete;
	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark);
		addActionBarItem(Type.Edit, R.id.book_action_bookmark_edit);
		if (MRApplication.application.book == null) {
			finish();
			return;
		}
		setTitle(MRApplication.application.book.getTitle() + "--书签");

		String book_id = getIntent().getStringExtra("book_id");

		// The list is read once here; deletions afterwards change the adapter's own list, not a
		// fresh read.
		List<BookMark> bookMarks = LocalStore.getLocalStoreInstance().getBookMark(book_id);
		BookMarkAdapter adapter = new BookMarkAdapter(this, bookMarks);
		setListAdapter(adapter);

		cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hiding the bar, turning editing off and clearing the selection go together so no
				// row stays marked.
				findViewById(R.id.bookmark_editbar).setVisibility(View.GONE);
				BookMarkAdapter ad = (BookMarkAdapter)getListAdapter();
				ad.isediting = false;
				ad.selectedBookMarks.clear();
				ad.notifyDataSetChanged();
			}
		});

		delete = (Button)findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BookMarkAdapter ad = (BookMarkAdapter)getListAdapter();
				try {
					// A failed delete is logged and leaves the list and the selection as they are.
					LocalStore.getLocalStoreInstance().deleteFromDb(ad.selectedBookMarks);
				} catch (Exception e) {
					Log.e("BookMark", Log.getStackTraceString(e));
					return;
				}
				// Editing stays on after a delete, matching the still visible edit bar.
				ad.isediting = true;
				// Removed from the list only after the store delete succeeded, so the list matches
				// what is stored.
				ad.getBookMarks().removeAll(ad.selectedBookMarks);
				ad.selectedBookMarks.clear();
				ad.notifyDataSetChanged();
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row tag holds its BookMark; rows without one are ignored.
		BookMark bookMark = (BookMark)v.getTag();
		if (bookMark == null)
			return;
		BookViewActivity.showPageFromBookMark(this, bookMark);
	}

	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean result;

		switch (item.getItemId()) {
		case R.id.book_action_bookmark_edit: {
			// Toggle the edit bar and the adapter's editing mode together
			View editBar = findViewById(R.id.bookmark_editbar);
			// Each tap flips the bar, and the adapter's editing flag follows the bar's new state.
			editBar.setVisibility(editBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			BookMarkAdapter ad = (BookMarkAdapter)getListAdapter();
			ad.isediting = (editBar.getVisibility() == View.VISIBLE);
			ad.notifyDataSetChanged();
			result = true;

			break;
		}
		default:
			// Items other than edit go to the parent handler.
			result = super.onHandleActionBarItemClick(item, position);
		}

		return result;
	}
}
