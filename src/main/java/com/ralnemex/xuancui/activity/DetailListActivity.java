/*
 * List-based detail screen that shows a back icon on the action bar's home button, when that view
 * exists, and closes itself when that button is tapped.
 */
package com.ralnemex.xuancui.activity;

import android.os.Bundle;
import android.widget.ImageButton;

import com.ralnemex.xuancui.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class DetailListActivity extends MRBaseListActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(getGDActionBar().getHomeButtonView() != null) {
			ImageButton ib = (ImageButton)(getGDActionBar().getHomeButtonView());
			ib.setImageDrawable(getResources().getDrawable(R.drawable.back));
		}
    }
	
	/**
	 * Position -1 finishes the activity, and any other position is resolved to its ActionBarItem
	 * and passed to the base class handler.
	 */
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
    	public void onActionBarItemClicked(int position) {
    		// -1 is the home button
    		if ( position == -1) {
            	finish();
            } else {
            	ActionBarItem item = getGDActionBar().getItem(position);
            	onHandleActionBarItemClick(item, position);
            }
    	}
    };
    
    @Override
    protected ActionBar.OnActionBarListener getBarListener() {
    	return mActionBarListener;
    }
}
