/*
 * Settings screen listing a cache-clearing row and, only when a Weibo account is stored, a row for
 * unbinding it. Row taps are routed by the row's label text either to wipe local storage, the SD
 * card disk cache, the API cache and the image cache, or to delete the stored Weibo account and
 * tokens and drop that row. The action bar listener reaches the base class through getBarListener,
 * and on tablets the home button shows a back icon and closes the screen.
 */
package com.ralnemex.xuancui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.util.cache.CacheUtil;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;
import greendroid.widget.item.SubtextItem;
import greendroid.widget.itemview.SubtextItemView;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends MRBaseListActivity {
    private ProgressDialog dialog;
    private Handler handler = new Handler();
    
    /**
     * Position -1 is the home button: on tablets it closes the screen, matching the back icon set
     * in onResume, and on phones it opens the bar anchored to the home button view. Other
     * positions are looked up and handed to the base class handler.
     */
    private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
    	public void onActionBarItemClicked(int position) {
    		// -1 is the home button
    		if(MRApplication.isTablet && position == -1) {
    			finish();
            } else if (position == -1) {
            	onShowBar(getGDActionBar().getHomeButtonView());
            } else {
            	ActionBarItem item = getGDActionBar().getItem(position);
            	onHandleActionBarItemClick(item, position);
            }
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setVerticalScrollBarEnabled(false);

        List<Item> items = new ArrayList<Item>();
        items.add(new SeparatorItem("缓存设置"));
        items.add(new SubtextItem("清除缓存", "清除缓存的临时文件"));
        
        // The Weibo section is added only when a non-empty account was saved, so the list has
        // either two rows or four.
        String weiboAccount = LocalStore.getLocalStoreInstance().get("WEIBO_ACCOUNT", "");
        if(!ActivityUtil.isEmpty(weiboAccount)) {
        	items.add(new SeparatorItem("微博设置"));
            items.add(new SubtextItem("清除微博帐号", "清除绑定的新浪微博帐号"));
        }
        final ItemAdapter adapter = new ItemAdapter(this, items);
        setListAdapter(adapter);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof SubtextItemView) {
                    // The row's tag holds its SubtextItem, and the action is chosen by comparing
                    // its text to the exact label strings added above. Renaming a label without
                    // changing the matching literal stops that row from acting.
                    SubtextItem item = (SubtextItem) v.getTag();
                    if(item !=null && item.text != null && item.text.equals("清除缓存")) {
	                    // The progress dialog is created on first use and reused on later taps.
	                    if(dialog == null) {
	                    	dialog = ActivityUtil.createProgressDialog(ConfigActivity.this, "清除缓存", "正在清除缓存，请稍后...");
	                    }
	                    dialog.show();
	                    LocalStore.getLocalStoreInstance().clear();
	                    CacheUtil.getCacheUtil().deleteAll(CacheUtil.DISK_CACHE_SDCARD);
	                    CacheUtil.getCacheUtil().enableDiskCache(ConfigActivity.this, CacheUtil.DISK_CACHE_SDCARD);
	                    CommonApi.clear();
						LocalStore.getLocalStoreInstance().delete("recommend_top.resourceType");
						LocalStore.getLocalStoreInstance().delete("recommend_top.id");
						LocalStore.getLocalStoreInstance().delete("recommend_top.top_img");
						LocalStore.getLocalStoreInstance().delete("recommend_top.title");
						MRApplication.application.getImageCache().flush();
						dialog.dismiss();
	                    ActivityUtil.showToast(ConfigActivity.this, "缓存已清空");
                    } else if(item !=null && item.text != null && item.text.equals("清除微博帐号")) {
                    	LocalStore.getLocalStoreInstance().delete("WEIBO_ACCOUNT");
                        LocalStore.getLocalStoreInstance().delete("ACCESS_TOKEN");
                        LocalStore.getLocalStoreInstance().delete("ACCESS_TOKEN_SECRET");
                        ActivityUtil.showToast(ConfigActivity.this, "微博帐号已解除绑定");
                        // After unbinding, the row is removed from the adapter and the list
                        // refreshed, so it cannot be tapped again.
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Only on tablets is the home icon swapped for the back drawable, and the cast assumes the
		// home button view is an ImageButton.
		if(MRApplication.isTablet) {
			if(getGDActionBar().getHomeButtonView() != null) {
    			ImageButton ib = ((ImageButton)(getGDActionBar().getHomeButtonView()));
        		ib.setImageDrawable(getResources().getDrawable(R.drawable.back));
    		}
		}
    }
    
    @Override
    protected ActionBar.OnActionBarListener getBarListener() {
    	return mActionBarListener;
    }
    
	/**
	 * Handles taps by position, which matches the layout built in onCreate: index 1 is the
	 * clear-cache row and index 3 the Weibo row, each after a separator. Unlike the click
	 * listener, this path also calls ActivityUtil.clearCache with 0.
	 */
	protected void onListItemClick1(ListView l, View v, int position, long id) {
		if(position == 1) {
			LocalStore.getLocalStoreInstance().clear();
			CacheUtil.getCacheUtil().deleteAll(CacheUtil.DISK_CACHE_SDCARD);
			CacheUtil.getCacheUtil().enableDiskCache(this, CacheUtil.DISK_CACHE_SDCARD);
			CommonApi.clear();
			ActivityUtil.clearCache(MRApplication.application, 0);
			MRApplication.application.getImageCache().flush();
			Toast.makeText(this, "缓存已清空", Toast.LENGTH_SHORT).show();
		} else if(position == 3) {
			LocalStore.getLocalStoreInstance().delete("WEIBO_ACCOUNT");
	        LocalStore.getLocalStoreInstance().delete("ACCESS_TOKEN");
	        LocalStore.getLocalStoreInstance().delete("ACCESS_TOKEN_SECRET");
			Toast.makeText(this, "微博帐号已解除绑定", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected int getQuickActionPosition() {
		return 8;
	}
}
