/*
 * Shows a featured screen as one list: a head item at the top, then three section separators, each
 * followed by its resource rows. On create it uses data cached in CommonApi for the head and for
 * each section where present, and starts server threads for whatever is missing. The refresh
 * action and the clear-cache menu skip the cache and fetch everything from the server. Three
 * loaded flags track the sections, and when all three have reported, the scroll view returns to
 * the top and the loading indicator is hidden. Adapter changes are serialized on a static lock,
 * and a section is found by its separator text. The back key asks the user to confirm before
 * exiting.
 */
package com.ralnemex.xuancui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.util.cache.CacheUtil;
import greendroid.widget.ActionBarItem;
import greendroid.widget.ItemAdapter;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.item.AsyncImageViewArrowItem;
import greendroid.widget.item.AsyncImageViewHeadItem;
import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;
import greendroid.widget.itemview.AsyncImageViewHeadItemView;
import greendroid.widget.itemview.AsyncImageViewItemViewArrow;

import java.util.ArrayList;
import java.util.List;

public class TopActivity extends MRBaseListActivity {
	/**
	 * Passed, together with the refresh action item, to every XuancuiThread this activity creates.
	 */
	private Handler			handler			= new Handler();
	/**
	 * Each flag is set when its section's data arrives, from cache or from the server, and
	 * refreshRecommend(boolean) clears all three together.
	 */
	private boolean	zhuantiLoaded = false;
	private boolean	bookLoaded = false;
	private boolean	videoLoaded = false;
	private ScrollView scrollview;

	/**
	 * Being static, the lock is shared by every instance of the activity; it serializes the
	 * structural adapter changes made by makeItems and recommend_top.
	 */
	private static final byte[]	_writeLock		= new byte[0];
	private final static int CLEAR_ID = Menu.FIRST;
	private LoaderActionBarItem				refreshItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MRApplication.toExit){
			this.finish();
		}
		refreshItem = (LoaderActionBarItem) addActionBarItem(ActionBarItem.Type.Refresh, R.id.main_action_refresh);
		// 设置标题
		setTitle("国图选粹"+"--精彩聚焦");
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setVerticalScrollBarEnabled(false);

		// Separator texts must equal the titles passed to refreshRecommend, because makeItems
		// finds a section by matching this text.
		List<Item> items = new ArrayList<Item>();
		items.add(new SeparatorItem("图文专题"));
		items.add(new SeparatorItem("文化视听"));
		items.add(new SeparatorItem("经典阅读"));

		ItemAdapter adapter = new ItemAdapter(this, items);

		// With change notification off, the batched removes and inserts only show up at the
		// explicit notifyDataSetChanged calls.
		adapter.setNotifyOnChange(false);
		setListAdapter(adapter);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		// With refresh false, cached data is used where present; only sections without usable
		// cache wait for a thread.
		recommend_top(false);
		refreshRecommend(false);
	}

	@Override
	public void onResume() {
		 if(MRApplication.toExit){
			   this.finish();
			  }
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// Only head and resource row views react to a click, and the resource is read from the
		// view tag; separator clicks do nothing.
		if (view instanceof AsyncImageViewItemViewArrow || view instanceof AsyncImageViewHeadItemView) {
			NlcResource resource = (NlcResource) view.getTag();
			if (resource != null) {
				ResourceListActivity.showDetail(this, resource);
			}
		}
	}
	/**
	 * Removes the run of items from position up to, but not including, the next separator or the
	 * end of the list. Items are collected first and removed afterwards so the scan's indexes
	 * don't shift. Example: with [head, sepA, r1, r2, sepB], position 2 removes r1 and r2.
	 */
	private void removeItems(int position){
		ItemAdapter adapter = (ItemAdapter) getListAdapter();
		List<Item> toDelItems = new ArrayList<Item>();
		for (int i = position; i < adapter.getCount(); i++) {
			Item item = (Item)adapter.getItem(i);
			if(item instanceof SeparatorItem)break;
			toDelItems.add(item);
		}
		for (Item toDelNoes :toDelItems) {
			adapter.remove(toDelNoes);
		}
	}

	/**
	 * Replaces the rows under the separator whose text equals title with one arrow item per
	 * resource, each tagged with its resource. Because i is advanced before each insert, the rows
	 * follow the separator in list order: a separator at 1 with three resources puts them at 2, 3
	 * and 4. The method returns after the first matching separator and changes nothing if none
	 * matches. resources must not be null, because its size is logged first.
	 */
	private void makeItems(String title, List<NlcResource> resources) {
		synchronized (_writeLock) {
			Log.d("makeItems", "title:" + title + ",resources size:" + resources.size());
			ItemAdapter adapter = (ItemAdapter) getListAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Item item = (Item)adapter.getItem(i);
				if(!(item instanceof SeparatorItem))continue;
				SeparatorItem separatorItem = (SeparatorItem)item;
				if(!separatorItem.text.equals(title))continue;
				//remove old items
				removeItems(i+1);
				//insert new items
				for (NlcResource resource :resources) {
					AsyncImageViewArrowItem resourceItem = new AsyncImageViewArrowItem(resource.thumbImage, resource.title);
					resourceItem.setTag(resource);
					Log.d("adapter.insert(","pos:" + (++i) + ",resources title:" + resource.title);
					adapter.insert(resourceItem, i);
				}
				return;
			}
		}
	}

	/**
	 * With refresh false and a non-empty cached list, fills the section at once, marks it loaded
	 * and returns null. Otherwise it returns a thread that has not been started, and the caller
	 * must start it. modelName decides which loaded flag is set.
	 */
	private XuancuiThread refreshRecommend(final String title,final String modelName, boolean refresh) {
		if(!refresh){
			List<NlcResource> resources = CommonApi.getRefreshRecommendNlcResource(modelName);
			if(resources!=null && resources.size()>0){
				makeItems(title, resources);
				ItemAdapter adapter = (ItemAdapter) getListAdapter();
				adapter.notifyDataSetChanged();
				if ("book".equals(modelName)) {
					bookLoaded = true;
				}
				if ("zhuanti".equals(modelName)) {
					zhuantiLoaded = true;
				}
				if ("video".equals(modelName)) {
					videoLoaded = true;
				}
				// Only the last of the three sections to report scrolls the view to the top and
				// hides the loading indicator.
				if (zhuantiLoaded && bookLoaded && videoLoaded) {
					if(scrollview!=null) scrollview.fullScroll(ScrollView.FOCUS_UP);
					showLoading(false);
				}
				return null;
			}
		}
		return new XuancuiThread(this, handler, refreshItem) {
			@Override
			protected Result callServer() throws Exception {
				return (CommonApi.refreshRecommend(modelName));
			}

			@Override
			protected void onResult(Result result) {
				// The flag is set whatever the result is, so a failed or unchanged reply still
				// counts toward hiding the loading indicator.
				if ("book".equals(modelName)) {
					bookLoaded = true;
				}
				if ("zhuanti".equals(modelName)) {
					zhuantiLoaded = true;
				}
				if ("video".equals(modelName)) {
					videoLoaded = true;
				}
				if (zhuantiLoaded && bookLoaded && videoLoaded) {
					if(scrollview!=null) scrollview.fullScroll(ScrollView.FOCUS_UP);
					showLoading(false);
				}

				// Items are applied only when the code is not 3 and the answer holds a list.
				if(result.code!=Result.NOT_CHANGE && result.items!=null){
					makeItems(title, result.items);
					ItemAdapter adapter = (ItemAdapter) getListAdapter();
					adapter.notifyDataSetChanged();

				}
			}
		};

	}

	/**
	 * Keeps a single head item at position 0. With refresh false and a cached resource whose type
	 * is non-empty, it uses the cache and calls CommonApi.head on the recommend-top endpoint.
	 * Otherwise it starts a thread and uses the first item returned.
	 */
	private void recommend_top(boolean refresh) {
		if (!refresh) {
			NlcResource resource = CommonApi.recommend_top;
			if (resource != null && resource.resourceType!=null && !resource.resourceType.equals("")) {
				CommonApi.head("http://wap.nlc.gov.cn/api/xuancui/recommend_top");

				ItemAdapter adapter = (ItemAdapter) getListAdapter();
				AsyncImageViewHeadItem resourceItem = new AsyncImageViewHeadItem(resource.top_img, resource.title);
				resourceItem.setTag(resource);
				synchronized (_writeLock) {
					// Removing any earlier head first keeps at most one head item at the top.
					if(adapter.getCount()>0 && adapter.getItem(0) instanceof AsyncImageViewHeadItem)
						adapter.remove((AsyncImageViewHeadItem)adapter.getItem(0));
					Log.d("recommend_top(", " resources title:" + resource.title);
					adapter.insert(resourceItem, 0);
					adapter.notifyDataSetChanged();
				}
				return;
			}
		}
		new XuancuiThread(this, handler, refreshItem) {
			@Override
			protected Result callServer() throws Exception {
				return (CommonApi.recommend_top());
			}

			@Override
			protected void onResult(Result result) {
				// An empty or failed result leaves the current head in place.
				if (result.code != Result.NOT_CHANGE && result.items != null && result.items.size()>0) {
					NlcResource resource = (NlcResource) result.items.get(0);
					if (resource != null) {
						ItemAdapter adapter = (ItemAdapter) getListAdapter();
						synchronized (_writeLock) {
							if(adapter.getCount()>0 && adapter.getItem(0) instanceof AsyncImageViewHeadItem)
								adapter.remove((AsyncImageViewHeadItem)adapter.getItem(0));
							AsyncImageViewHeadItem resourceItem = new AsyncImageViewHeadItem(resource.top_img, resource.title);
							resourceItem.setTag(resource);
							Log.d("recommend_top(", " resources title:" + resource.title);
							adapter.insert(resourceItem, 0);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}.start();

	}

	/**
	 * The flags are cleared before any section starts, because cached sections complete inside
	 * this call and set their flags synchronously.
	 */
	private void refreshRecommend(boolean refresh) {
		showLoading(true);
		zhuantiLoaded= false;
		bookLoaded= false;
		videoLoaded= false;
		Thread thread;
		thread = refreshRecommend("文化视听", "video",refresh);
		if(thread!=null) thread.start();
		thread = refreshRecommend("图文专题", "zhuanti",refresh);
		if(thread!=null) thread.start();
		thread = refreshRecommend("经典阅读", "book",refresh);
		if(thread!=null) thread.start();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			// Both the head and all three sections bypass the cache here.
			recommend_top(true);
			refreshRecommend(true);
			return true;
		}
		return super.onHandleActionBarItemClick(item, position);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, CLEAR_ID, Menu.NONE, "清空缓存");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CLEAR_ID:{
			// Clears the local store, the SD-card disk cache (which is then enabled again), the
			// API cache, the app cache and the in-memory image cache.
			LocalStore.getLocalStoreInstance().clear();
			CacheUtil.getCacheUtil().deleteAll(CacheUtil.DISK_CACHE_SDCARD);
			CacheUtil.getCacheUtil().enableDiskCache(this, CacheUtil.DISK_CACHE_SDCARD);
			CommonApi.clear();
			ActivityUtil.clearCache(MRApplication.application, 0);	
			MRApplication.application.getImageCache().flush();
			ActivityUtil.showToast(this,"缓存已清空");
			// A fresh adapter with only the three separators replaces the old list, so stale rows
			// are gone before the reload fills it.
			List<Item> items = new ArrayList<Item>();
			items.add(new SeparatorItem("图文专题"));
			items.add(new SeparatorItem("文化视听"));
			items.add(new SeparatorItem("经典阅读"));

			ItemAdapter adapter = new ItemAdapter(this, items);

			adapter.setNotifyOnChange(false);
			setListAdapter(adapter);
			recommend_top(true);
			refreshRecommend(true);
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getQuickActionPosition() {
		return 0;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; the activity finishes and the app exits only after the
		// dialog is confirmed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您确认要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TopActivity.this.finish();
					MRApplication.application.exitApp();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setCancelable(true).create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
