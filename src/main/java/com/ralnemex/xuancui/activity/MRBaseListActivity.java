/*
 * Base activity for list screens built on GDListActivity. onCreate builds a nine-entry
 * quick-action grid, sets and initialises the shared MRApplication reference if it is null,
 * registers itself and creates a full wake lock that is held from onResume to onPause. The home
 * button of the action bar opens the grid, and picking an entry either toasts, when it equals
 * getQuickActionPosition, or starts the chosen screen with FLAG_ACTIVITY_CLEAR_TOP. showLoading
 * shows or hides a view with id loading, optionally through a Handler.
 */
package com.ralnemex.xuancui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.book.BookListActivity;
import com.ralnemex.xuancui.activity.video.VideoListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiListActivity;
import com.ralnemex.xuancui.util.ActivityUtil;

import greendroid.app.GDListActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

public class MRBaseListActivity extends GDListActivity {
	PowerManager powerManager = null;
	WakeLock wakeLock = null;

	public MRBaseListActivity() {
		super(ActionBar.Type.Normal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built first so mGrid exists before any home-button click calls onShowBar.
		prepareQuickActionGrid();
		
		// init runs only for the first activity that finds the reference null; each instance still
		// registers itself.
		if(MRApplication.application == null){
			MRApplication.application = (MRApplication) getApplication();
			MRApplication.init(this);
		}
		MRApplication.application.addActivity(this);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired only in onResume, so onCreate must have run before it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
	}

	/**
	 * Resolved lazily from the layout and cached; null when the layout has no loading view.
	 */
	private View mLoading;

	/**
	 * Returns silently when no loading view exists. Hiding only acts on a visible view, so the
	 * slide-out animation plays once even if called twice.
	 */
	protected void showLoading(boolean show) {
		if (mLoading == null) {
			mLoading = findViewById(R.id.loading);
			if (mLoading == null) {
				return;
			}
		}
		if (show) {
			mLoading.setVisibility(View.VISIBLE);
			// Shares the field with showProgressDialog; the first of the two to run decides the
			// dialog's title and message.
			if (dialog == null) {
				dialog = ActivityUtil.createProgressDialog(this, "", "数据加载中,请稍后...");
			}
			// Raises the loading view above its siblings so it covers the list while data loads.
			mLoading.bringToFront();
		} else {
			if (mLoading.getVisibility() == View.VISIBLE) {
				Animation bottom_top_out = AnimationUtils.loadAnimation(this,
						R.anim.slide_bottom_top_out);
				mLoading.startAnimation(bottom_top_out);
				mLoading.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs the toggle on the handler's looper thread, so background code can call it when the
	 * handler belongs to the UI thread.
	 */
	protected void showLoading(final Handler handler, final boolean show) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoading(show);
			}
		});
	}

	private ProgressDialog dialog;

	protected void showProgressDialog(boolean show) {
		if (dialog == null) {
			dialog = ActivityUtil.createProgressDialog(this, "请等待", "数据加载中...");
		}
		if (show) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
	
	private QuickActionWidget mGrid;
	
	/**
	 * Add order sets positions 0 to 8 that the switch in mActionListener uses; keep both in step.
	 */
	private void prepareQuickActionGrid() {
		mGrid = new QuickActionGrid(this);
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.featured, "精选"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.illustration, "图文专题"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.document_library, "经典阅读"));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.graphic_design, "文化视听"));
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.feed, "讲座预告"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.finished_work, "书刊推介"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.project,
				"博士论文摘要"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.world,
				"龙源期刊"));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.settings,
				"配置"));
		mGrid.setOnQuickActionClickListener(mActionListener);
	}
	

	private static class MyQuickAction extends QuickAction {

		private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);

		public MyQuickAction(Context ctx, int drawableId, String title) {
			super(buildDrawable(ctx, drawableId), title);
		}

		/**
		 * Loads the icon through the context's resources for each action.
		 */
		private static Drawable buildDrawable(Context ctx, int drawableId) {
			return ctx.getResources().getDrawable(drawableId);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Installed on every start via getBarListener, which subclasses can override to replace
		// this handling.
		getGDActionBar().setOnActionBarListener(getBarListener());
	}
	
	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 stands for the home button here; the grid opens anchored to that button.
			if (position == -1) {
				onShowBar(getGDActionBar().getHomeButtonView());
			} else {
				ActionBarItem actionBarItem = getGDActionBar().getItem(position);
				// Other items go to GDListActivity's own item handling.
				onHandleActionBarItemClick(actionBarItem, position);
			}
		}
	};
	
	protected ActionBar.OnActionBarListener getBarListener() {
		return mActionBarListener;
	}
	
	public void onShowBar(View v) {
		mGrid.show(v);
	}
	
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// With the default -1 no grid index matches, so only subclasses that override
			// getQuickActionPosition get the toast.
			if(MRBaseListActivity.this.getQuickActionPosition()==position){
				ActivityUtil.showToast(MRBaseListActivity.this, "您正在此页");
			}else{
				Intent i ;
				switch (position) {
				case 0:
					i = new Intent(MRBaseListActivity.this, TopActivity.class);
					// CLEAR_TOP finishes activities above an existing instance of the target
					// instead of stacking another.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 1:
					i = new Intent(MRBaseListActivity.this, ZhuantiListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 2:
					i = new Intent(MRBaseListActivity.this, BookListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 3:
					i = new Intent(MRBaseListActivity.this, VideoListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 4:
					// Entries 4 to 7 open WebViewActivity with TITLE and URL extras and request
					// code 1.
					i = new Intent(MRBaseListActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "讲座预告");
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui");
					MRBaseListActivity.this.startActivityForResult(i, 1);
					break;
				case 5:
					i = new Intent(MRBaseListActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "书刊推介");
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui");
					MRBaseListActivity.this.startActivityForResult(i, 1);
					break;
				case 6:
					i = new Intent(MRBaseListActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "博士论文摘要检索");
					i.putExtra("URL", "http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui");
					MRBaseListActivity.this.startActivityForResult(i, 1);
					break;
				case 7:
					i = new Intent(MRBaseListActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "龙源期刊");
					i.putExtra("URL", "http://wap.nlc.gov.cn/home/qikan?vt=8");
					MRBaseListActivity.this.startActivityForResult(i, 1);
					break;
				case 8:
					i = new Intent(MRBaseListActivity.this, ConfigActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 1);
					break;
				// Positions outside 0 to 8 are ignored.
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Subclasses return their grid index to make that entry show a toast instead of navigating.
	 */
	protected int getQuickActionPosition() {
		return -1;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the reference if null but does not call init, unlike onCreate.
		if(MRApplication.application == null){
			MRApplication.application = (MRApplication) getApplication();
		}
		wakeLock.acquire();
	}
}
