/*
 * Configures the shared resource list for books: a fixed title, the service model "book" and quick
 * action position 2.
 */
package com.ralnemex.xuancui.activity.book;

import android.os.Bundle;

import com.ralnemex.xuancui.activity.ResourceListActivity;

public class BookListActivity<Book> extends ResourceListActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("国图选粹--经典阅读");
	}

	protected String getServiceModel() {
		return "book";
	}

	protected int getQuickActionPosition() {
		return 2;
	}
}
