/*
 * Shows the pages of the shared topic in MRApplication.application.zhuanti as a grid, and sends
 * the user to the topic list when no topic is loaded. Tapping a cell opens ImageViewFlowActivity
 * at that cell's index. The action bar's home button returns to the topic's detail screen, or to
 * the list if no topic exists.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.DetailActivity;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.adapter.ZhuantiImageAdapter;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GalleryActivity extends DetailActivity {
	
	protected GridView myGrid;
	
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setActionBarContentView(R.layout.gallery);
		
		// With no shared topic there is nothing to show, so the topic list is brought forward with
		// FLAG_ACTIVITY_CLEAR_TOP, and the grid is never set up.
		if(MRApplication.application.zhuanti==null){
			Intent intent = new Intent(this,ZhuantiListActivity.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
		}else{
			setTitle(MRApplication.application.zhuanti.getTitle());
			
			myGrid = (GridView)findViewById(R.id.myGrid);
			myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The shared topic is checked again when the cell is tapped, rather than
					// relying on the state seen in onCreate.
					if(MRApplication.application.zhuanti!=null){
						Intent intent = new Intent(GalleryActivity.this,ImageViewFlowActivity.class);
						// The grid index doubles as the page index in ImageViewFlowActivity, so
						// cell 0 opens the first page.
						intent.putExtra("position",position);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					
				}
				
			});
			ZhuantiImageAdapter adapter = new ZhuantiImageAdapter(this);
			adapter.setZhuanti(MRApplication.application.zhuanti);
			myGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			// -1: the home button was clicked
			if(position==-1){
				// With no topic loaded, home goes to the topic list, as onCreate does.
				Intent intent = new Intent(GalleryActivity.this,MRApplication.application.zhuanti==null ? ZhuantiListActivity.class : ZhuantiDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The detail screen reloads the topic from the "id" extra, so the id is passed as
				// a string.
				if(MRApplication.application.zhuanti!=null)
					intent.putExtra("id", String.valueOf(MRApplication.application.zhuanti.getId()));
				startActivity(intent);
			}else{
				// Any other position is an action bar item and goes to the click handler inherited
				// from DetailActivity.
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
