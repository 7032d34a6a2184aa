/*
 * Main tab screen: each of five tabs hosts its own activity through an intent, in the order added,
 * which is also the order shown. The tabs are TopActivity, ZhuantiListActivity, VideoListActivity,
 * BookListActivity and MoreActivity. Each has a Chinese label, and all share the R.drawable.search
 * icon.
 */
package com.ralnemex.xuancui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookListActivity;
import com.ralnemex.xuancui.activity.video.VideoListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiListActivity;

public class TabMainActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		
		// The TabHost comes from the tabmain layout set just above, so setContentView must run
		// first.
		tabHost = getTabHost();
		// The string passed to newTabSpec is the tab's tag, which identifies it to the TabHost.
		TabHost.TabSpec simplesearchTab=tabHost.newTabSpec("top");
		Intent simplesearchIntent = new Intent(this, TopActivity.class);
		simplesearchTab.setContent(simplesearchIntent);
		simplesearchTab.setIndicator("精选",getResources().getDrawable(R.drawable.search));
		tabHost.addTab(simplesearchTab);
		
		TabHost.TabSpec zhuanti=tabHost.newTabSpec("zhuanti");
		Intent zhuantintent = new Intent(this, ZhuantiListActivity.class);
		zhuanti.setContent(zhuantintent);
		zhuanti.setIndicator("图文专题",getResources().getDrawable(R.drawable.search));
		tabHost.addTab(zhuanti);
		
		TabHost.TabSpec video=tabHost.newTabSpec("video");
		Intent videoIntent = new Intent(this, VideoListActivity.class);
		video.setContent(videoIntent);
		video.setIndicator("文化视听",getResources().getDrawable(R.drawable.search));
		tabHost.addTab(video);
		
		TabHost.TabSpec book=tabHost.newTabSpec("book");
		Intent bookIntent = new Intent(this, BookListActivity.class);
		book.setContent(bookIntent);
		book.setIndicator("经典阅读",getResources().getDrawable(R.drawable.search));
		tabHost.addTab(book);
		
		TabHost.TabSpec more=tabHost.newTabSpec("more");
		Intent moreIntent = new Intent(this, MoreActivity.class);
		more.setContent(moreIntent);
		more.setIndicator("更多",getResources().getDrawable(R.drawable.search));
		tabHost.addTab(more);
	}
}
