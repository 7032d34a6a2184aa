/*
 * Builds the home screen: a GridView of nine tiles, with labels from mStrings and icons from
 * mThumbIds, served by the inner ItemAdapter. A tap is routed by grid position to a list screen,
 * to the settings screen, or to WebViewActivity with a page address in the URL extra. The options
 * menu has one entry, which empties the local store, the SD card disk cache, the API cache and the
 * image cache in turn. The action bar listener is attached in onStart and passes clicks to the
 * GreenDroid item handler.
 */
package com.ralnemex.xuancui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookListActivity;
import com.ralnemex.xuancui.activity.video.VideoListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiListActivity;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.app.GDActivity;
import greendroid.util.cache.CacheUtil;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

/**
 * 首页
 * 
 */
public class MainActivity extends GDActivity {
	private GridView myGrid;
	/**
	 * Menu.FIRST is the id of the only menu entry, matched in onOptionsItemSelected.
	 */
	private static final int CLEAR_ID = Menu.FIRST;

	public MainActivity() {
		// Asks the GreenDroid base class for an action bar of the Empty type.
		super(ActionBar.Type.Empty);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static application reference is filled only when still null, and init runs with it, as
		// in the other screens. The cache clearing in onOptionsItemSelected reads it, so it must be
		// set before that menu can run.
		if (MRApplication.application == null) {
			MRApplication.application = (MRApplication) getApplication();
			MRApplication.init(this);
		}

		// Places the layout below the GreenDroid action bar instead of calling setContentView
		// directly.
		setActionBarContentView(R.layout.main);
		setTitle("国图选粹");

		myGrid = (GridView) findViewById(R.id.myGrid);
		
		ItemAdapter adapter=new ItemAdapter();
		myGrid.setAdapter(adapter);
		// Position order drives navigation: onItemClick maps grid positions 0 to 8 by index into
		// mStrings. Reordering mStrings changes which screen each label opens.
		adapter.notifyDataSetChanged();

		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				if (pos == 0) {
					startActivity(new Intent(MainActivity.this,
							TopActivity.class));
				} else if (pos == 1) {
					startActivity(new Intent(MainActivity.this,
							ZhuantiListActivity.class));
				} else if (pos == 2) {
					startActivity(new Intent(MainActivity.this,
							VideoListActivity.class));
				} else if (pos == 3) {
					startActivity(new Intent(MainActivity.this,
							BookListActivity.class));
				} else if (pos == 4) {
					Intent i = new Intent(MainActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui");
					// Every web and settings screen is started with the same request code 1, so a
					// returned result cannot be told apart by its code.
					startActivityForResult(i, 1);
				} else if (pos == 5) {
					Intent i = new Intent(MainActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui");
					startActivityForResult(i, 1);
				}  else if (pos == 6) {
					Intent i = new Intent(MainActivity.this,
							WebViewActivity.class);
					i.putExtra("URL", "http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui");
					startActivityForResult(i, 1);
				} else if (pos == 7) {
					Intent i = new Intent(MainActivity.this,
							WebViewActivity.class);
					// Only this tile passes a TITLE extra; the other web tiles send just the URL.
					i.putExtra("TITLE", "龙源期刊");
					i.putExtra("URL", "http://wap.nlc.gov.cn/home/qikan?vt=8");
					startActivityForResult(i, 1);
				} else if (pos == 8) {
					// Position 8 is the last label, so a position outside 0 to 8 is ignored.
					startActivityForResult(new Intent(MainActivity.this,
							ConfigActivity.class), 1);
				}
			}

		});
	}

	/**
	 * Looks up the tapped action bar item by position and hands it to GDActivity's
	 * onHandleActionBarItemClick.
	 */
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			ActionBarItem item = getGDActionBar().getItem(position);
			onHandleActionBarItemClick(item, position);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the listener is attached again each time the screen becomes
		// visible.
		getGDActionBar().setOnActionBarListener(mActionBarListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group and order are Menu.NONE, so the entry is identified only by CLEAR_ID.
		menu.add(Menu.NONE, CLEAR_ID, Menu.NONE, "清空缓存");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the clear entry is handled; any other id is left to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case CLEAR_ID:
			// The order matters: deleteAll and enableDiskCache both use DISK_CACHE_SDCARD, and the
			// disk cache is enabled again only after deleting. Keep the two the same.
			LocalStore.getLocalStoreInstance().clear();
			CacheUtil.getCacheUtil().deleteAll(CacheUtil.DISK_CACHE_SDCARD);
			CacheUtil.getCacheUtil().enableDiskCache(this, CacheUtil.DISK_CACHE_SDCARD);
			CommonApi.clear();
			// The image cache is reached through the static application set in onCreate.
			MRApplication.application.getImageCache().flush();
			Toast.makeText(this, "缓存已清空", Toast.LENGTH_SHORT).show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * Nine entries, all the same drawable. getCount takes its length while getView indexes both
	 * arrays, so mThumbIds and mStrings must stay the same length.
	 */
	private Integer[] mThumbIds = {
			R.drawable.book, R.drawable.book, R.drawable.book,
			R.drawable.book, R.drawable.book,
			R.drawable.book, R.drawable.book, R.drawable.book,R.drawable.book
	};

	private String[] mStrings = {
		"精选","图文专题","文化视听",
		"经典阅读","讲座预告", "书刊推介",
		"博士论文摘要","龙源期刊","设置"
	};
	public class ItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ItemAdapter() {
			mInflater = LayoutInflater.from(MainActivity.this);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = convertView;
		      if (convertView == null) {
		            // A new row is inflated only when no recycled view is given, with a null
		            // parent.
		            view = mInflater.inflate(R.layout.imagegriditem, null);
		      }
		      // recycled views must be rebound to the current position
		      TextView textView = (TextView) view.findViewById(R.id.gd_text);
		      textView.setText(mStrings[position]);
		      ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		      imageView.setImageResource(mThumbIds[position]);
		      return view;
		}
		
		@Override
		public final int getCount() {
			return mThumbIds == null ? 0 : mThumbIds.length;
		}

		@Override
		public final Object getItem(int position) {
			// Returns the boxed drawable resource id, not the label.
			return mThumbIds == null ? null : mThumbIds[position];
		}

		@Override
		public final long getItemId(int position) {
			// The id is the position itself, matching the index that onItemClick uses.
			return position;
		}
	}
}
