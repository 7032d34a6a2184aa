/*
 * Base activity for the app's action-bar screens. On creation it builds a nine-entry quick-action
 * grid, sets and initialises the shared MRApplication reference if it is still null, registers
 * itself with the application and creates a full wake lock. The lock is acquired in onResume and
 * released in onPause. Tapping the action bar's home button opens the grid, and picking an entry
 * either toasts, when it equals the subclass's getQuickActionPosition, or starts the matching
 * screen. showLoading toggles a view with id loading and tells every registered DataLoaderCallback
 * when loading starts or ends.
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
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.DataLoaderCallback;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.List;

public class MRBaseActivity extends GDActivity {
	PowerManager powerManager = null;
	WakeLock wakeLock = null;
	
	/**
	 * Read by the delayed task in showLoadingLater; while it is true when that task runs, the
	 * loading view stays visible.
	 */
	protected boolean continueShow = false;
	/**
	 * Looked up lazily on the first showLoading call and cached; stays null if the layout has no
	 * view with id loading.
	 */
	private View mLoading;

	public MRBaseActivity() {
		super(ActionBar.Type.Normal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built first so mGrid is non-null before any action-bar click can reach onShowBar.
		prepareQuickActionGrid();
		
		// Only the first activity to see a null reference runs init; later activities just
		// register themselves.
		if(MRApplication.application == null){
			MRApplication.application = (MRApplication) getApplication();
			MRApplication.init(this);
		}
		MRApplication.application.addActivity(this);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Created here but held only between onResume and onPause, so onCreate must run before the
		// first onResume.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
	}

	/**
	 * If the layout lacks the loading view, this returns at once and no callbacks are told. Hiding
	 * only acts when the view is visible, so two calls with false in a row send a single
	 * onDataLoadingEnded.
	 */
	protected void showLoading(boolean show) {
		if (mLoading == null) {
			mLoading = findViewById(R.id.loading);
			if (mLoading == null) {
				return;
			}
		}
		if (show) {
			onDataLoadingStarted();
			mLoading.setVisibility(View.VISIBLE);
			// Shares the field with showProgressDialog; whichever runs first fixes the dialog's
			// texts, since both create it only when it is null.
			if (dialog == null) {
				dialog = ActivityUtil.createProgressDialog(this, "", "数据加载中,请稍后...");
			}
			// Raises the loading view above its siblings so it covers the content while data
			// loads.
			mLoading.bringToFront();
		} else {
			if (mLoading.getVisibility() == View.VISIBLE) {
				// Callbacks receive a null result on this path, not a loaded Result.
				onDataLoadingEnded(null);
				Animation bottom_top_out = AnimationUtils.loadAnimation(this,
						R.anim.slide_bottom_top_out);
				mLoading.startAnimation(bottom_top_out);
				mLoading.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Defers the toggle to the handler's looper thread, so background code can call it when the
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
	
	/**
	 * After 500 ms the task hides the loading view unless continueShow is true at that moment; for
	 * example, setting continueShow to true 200 ms after the call keeps it shown.
	 */
	protected void showLoadingLater(final Handler handler, final boolean show) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!continueShow){
					showLoading(false);
				}
			}
		}, 500);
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
	 * The order of these adds fixes the positions 0 to 8 that mActionListener switches on;
	 * reordering them needs the same change in that switch.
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
		 * Loads the icon through the context's resources so each action shows the given drawable.
		 */
		private static Drawable buildDrawable(Context ctx, int drawableId) {
			return ctx.getResources().getDrawable(drawableId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start through getBarListener, so a subclass that overrides that hook
		// replaces the default handling.
		getGDActionBar().setOnActionBarListener(getBarListener());
	}

	private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 stands for the home button here; the grid opens anchored to that
			// button's view.
			if (position == -1) {
				onShowBar(getGDActionBar().getHomeButtonView());
			} else {
				ActionBarItem actionBarItem = getGDActionBar().getItem(position);
				// Every other item goes to GDActivity's own item handling with its position.
				onHandleActionBarItemClick(actionBarItem, position);
			}
		}
	};

	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		@Override
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// The base getQuickActionPosition returns -1, which never equals a grid index, so only
			// subclasses that override it get the toast.
			if(MRBaseActivity.this.getQuickActionPosition()==position){
				ActivityUtil.showToast(MRBaseActivity.this, "您正在此页");
			}else{
				Intent i ;
				switch (position) {
				case 0:
					i = new Intent(MRBaseActivity.this, TopActivity.class);
					// With CLEAR_TOP, if the target is already in the task, the activities above
					// it are finished instead of stacking a new copy.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 1:
					i = new Intent(MRBaseActivity.this, ZhuantiListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 2:
					i = new Intent(MRBaseActivity.this, BookListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 3:
					i = new Intent(MRBaseActivity.this, VideoListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case 4:
					// Entries 4 to 7 all open WebViewActivity with TITLE and URL extras and
					// request code 1.
					i = new Intent(MRBaseActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "讲座预告");
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui");
					MRBaseActivity.this.startActivityForResult(i, 1);
					break;
				case 5:
					i = new Intent(MRBaseActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "书刊推介");
					i.putExtra("URL", "http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui");
					MRBaseActivity.this.startActivityForResult(i, 1);
					break;
				case 6:
					i = new Intent(MRBaseActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "博士论文摘要检索");
					i.putExtra("URL", "http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui");
					MRBaseActivity.this.startActivityForResult(i, 1);
					break;
				case 7:
					i = new Intent(MRBaseActivity.this, WebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("TITLE", "龙源期刊");
					i.putExtra("URL", "http://wap.nlc.gov.cn/home/qikan?vt=8");
					MRBaseActivity.this.startActivityForResult(i, 1);
					break;
				case 8:
					i = new Intent(MRBaseActivity.this, ConfigActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 1);
					break;
				// Positions outside 0 to 8 do nothing.
				default:
					break;
				}
			}
		}
	};
	
	public void onShowBar(View v) {
		mGrid.show(v);
	}
	
	/**
	 * Subclasses return their own grid index to make picking it show a toast instead of
	 * navigating.
	 */
	protected int getQuickActionPosition() {
		return -1;
	}

	protected ActionBar.OnActionBarListener getBarListener() {
		return mActionBarListener;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the reference if it is null but, unlike onCreate, does not call init.
		if(MRApplication.application == null){
			MRApplication.application = (MRApplication) getApplication();
		}
		wakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}
	
	/**
	 * Notified in registration order; a callback must not add or remove callbacks while being
	 * notified, or the loop's iterator throws.
	 */
	private List<DataLoaderCallback> dataLoaderCallbacks = new ArrayList<DataLoaderCallback>();
	
	public void addDataLoaderCallback(DataLoaderCallback callback) {
		dataLoaderCallbacks.add(callback);
	}
	
	public void removeDataLoaderCallback(DataLoaderCallback callback) {
		// Removes the first equal entry; a callback never added is ignored.
		dataLoaderCallbacks.remove(callback);
	}
	
	protected void onDataLoadingStarted() {
		for(DataLoaderCallback callback : dataLoaderCallbacks) {
			callback.onDataLoadingStarted();
		}	
	}

	protected void onDataLoadingEnded(Result result) {
		for(DataLoaderCallback callback : dataLoaderCallbacks) {
			callback.onDataLoadingEnded(result);
		}
		
	}
}
