/*
 * Pages through the images of the shared topic in MRApplication.application.zhuanti, using a
 * ViewFlow fed by ImageAdapter and starting at the "position" extra. The adapter reaches back into
 * this activity through getViewFlow and getGDActionBar to toggle captions. The selected page
 * survives state saves. An action bar List item opens the grid in GalleryActivity, and home
 * returns to the topic's detail screen.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailActivity;
import com.ralnemex.xuancui.activity.MRApplication;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.taptwo.android.widget.ViewFlow;

/**
 * view图片详细页面
 * @see ImageAdapter
 *
 */
public class ImageViewFlowActivity extends DetailActivity{
	/**
	 * The map is static, so every instance shares it and it lives as long as the process; its
	 * values are soft references, which the collector may clear under memory pressure.
	 */
	public static HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();
	private ViewFlow viewFlow;
	
	public ViewFlow getViewFlow() {
		return viewFlow;
	}
	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Recycle all cached bitmaps
		try{
			// Cleared references and null entries are skipped, and only bitmaps still held are
			// recycled; any error in the loop is swallowed so that resume carries on.
			for(String key:mSoftCache.keySet()){
				SoftReference<Bitmap> ref = mSoftCache.get(key);
				if(ref!=null){
					Bitmap bitMap = ref.get();
					if(bitMap!=null){
						bitMap.recycle();
					}
				}
			}
			System.gc();
		}catch(Throwable e){
		}
	}
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        // The static application reference is filled in here if it is still null, because the
        // topic check below reads through it.
        if(MRApplication.application==null){
        	MRApplication.application = (MRApplication) this.getApplication();
       	}
        // Without a shared topic the activity finishes without building its layout, which leaves
        // viewFlow null.
        if(MRApplication.application.zhuanti==null){
        	finish();
        }else{
        	setTitle(MRApplication.application.zhuanti.getTitle());
        	setActionBarContentView(R.layout.circle_layout);
        	addActionBarItem(ActionBarItem.Type.List, R.id.main_action_gallery);
            
        	int position = getIntent().getIntExtra("position", 0);
    		
        	// Any views held by an earlier ViewFlow are dropped before the field is replaced by
        	// the one from the new layout.
        	if(viewFlow!=null)	viewFlow.getmLoadedViews().clear();
            viewFlow = (ViewFlow) findViewById(R.id.viewflow);
            // The second argument opens the flow at the requested page, which is 0 when the extra
            // is absent.
            viewFlow.setAdapter(new ImageAdapter(this,MRApplication.application.zhuanti), position);
            viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
    			public void onEndOrFirst(boolean endOrFirst) {
    			}
    			
    			public void onSwitched(View view, int position) {
    			}
            	
            });
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The current page is saved under "position" and restored in onRestoreInstanceState, so a
        // recreated screen returns to it.
        savedInstanceState.putInt("position", viewFlow.getSelectedItemPosition());
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        viewFlow.setSelection(savedInstanceState.getInt("position", 0));
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the change on to the ViewFlow as well as to the activity.
        viewFlow.onConfigurationChanged(newConfig);
    }

    @Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean done = true;
		switch (item.getItemId()) {
			case R.id.main_action_gallery:{
				if(MRApplication.application.zhuanti!=null){
					Intent intent = new Intent(ImageViewFlowActivity.this,GalleryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
				break;
			}
			default:
				done = super.onHandleActionBarItemClick(item,position);
				break;
		}
		return done;
	}
	
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			// -1: the home button was clicked
			if(position==-1){
				Intent intent = new Intent(ImageViewFlowActivity.this,ZhuantiDetailActivity.class);
				intent.putExtra("id", String.valueOf(MRApplication.application.zhuanti.getId()));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				final ActionBarItem item = getGDActionBar().getItem(position);
				onHandleActionBarItemClick(item,position);
			}
		}
	};
	
	@Override
	protected ActionBar.OnActionBarListener getBarListener() {
		return mActionBarListener;
	}
	
}
