/*
 * Shows the featured tab's three grids of recommended video, zhuanti and book resources.
 * refreshRecommend(boolean) clears three per-grid loaded flags, then for each model either binds a
 * cached list at once or starts a XuancuiThread to fetch it. After each load it checks the flags,
 * and once all three are set it scrolls to the top and hides the loading view. Tapping a cell
 * opens that resource's detail, and the back key asks before exiting the app.
 */
package com.ralnemex.xuancui.activity.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.activity.MRBaseActivity;
import com.ralnemex.xuancui.activity.ResourceListActivity;
import com.ralnemex.xuancui.adapter.ImageTextAdapter;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.XuancuiThread;

import java.util.List;

public class PadTopActivity extends MRBaseActivity implements
		AdapterView.OnItemClickListener {
	private static final byte[] _writeLock = new byte[0];
	/**
	 * One flag per grid, cleared by refreshRecommend(boolean) and set when that grid's load
	 * finishes, whether from cache or server.
	 */
	private boolean zhuantiLoaded = false;
	private boolean bookLoaded = false;
	private boolean videoLoaded = false;
	private GridView zhuantiGrid;
	private GridView bookGrid;
	private GridView videoGrid;
	private ScrollView scrollview;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.padtop);
		// The action bar is hidden because the hosting tab activity provides one.
		getGDActionBar().setVisibility(View.GONE);
		zhuantiGrid = (GridView) findViewById(R.id.zhuantiGrid);
		bookGrid = (GridView) findViewById(R.id.bookGrid);
		videoGrid = (GridView) findViewById(R.id.videoGrid);
		zhuantiGrid.setOnItemClickListener(this);
		bookGrid.setOnItemClickListener(this);
		videoGrid.setOnItemClickListener(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		refreshRecommend(false);
	}

	/**
	 * modelName must be "book", "video" or "zhuanti"; each call builds a fresh adapter for the
	 * chosen grid instead of updating the old one.
	 */
	private void bindGrid(final String modelName, List<NlcResource> blItems) {
		GridView targetGrid = null;
		if ("book".equals(modelName)) {
			targetGrid = bookGrid;
		} else if ("video".equals(modelName)) {
			targetGrid = videoGrid;
		} else if ("zhuanti".equals(modelName)) {
			targetGrid = zhuantiGrid;
		}
		ImageTextAdapter adapter = new ImageTextAdapter(this, blItems);
		targetGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// Returns null when cached items were bound directly, otherwise an unstarted loader thread.
	private XuancuiThread refreshRecommend(final String modelName,
			boolean isRefresh) {
		// When a cached list is bound, this calls onDataLoadingEnded with an empty Result so the
		// host's spinner stops.
		if (!isRefresh) {
			List<NlcResource> blItems = CommonApi
					.getRefreshRecommendNlcResource(modelName);
			if (blItems != null && blItems.size() > 0) {
				if ("book".equals(modelName)) {
					bookLoaded = true;
				}
				if ("zhuanti".equals(modelName)) {
					zhuantiLoaded = true;
				}
				if ("video".equals(modelName)) {
					videoLoaded = true;
				}
				bindGrid(modelName, blItems);
				onDataLoadingEnded(new Result());
				if (zhuantiLoaded && bookLoaded && videoLoaded) {
					if (scrollview != null) {
						scrollview.fullScroll(ScrollView.FOCUS_UP);
					}
					showLoading(false);
				}
				return null;
			}
		}

		// Passes no loader item, so the spinner is driven only through onDataLoadingStarted and
		// onDataLoadingEnded.
		return new XuancuiThread(PadTopActivity.this, handler, null) {
			@Override
			protected Result callServer() throws Exception {
				onDataLoadingStarted();
				return CommonApi.refreshRecommend(modelName);
			}

			@Override
			protected void onResult(Result result) {
				if ("book".equals(modelName)) {
					bookLoaded = true;
				}
				if ("zhuanti".equals(modelName)) {
					zhuantiLoaded = true;
				}
				if ("video".equals(modelName)) {
					videoLoaded = true;
				}
				// Flags and loading state are updated even for NOT_CHANGE; only the grid rebinding
				// is skipped, so the previous adapter stays.
				onDataLoadingEnded(result);
				if (zhuantiLoaded && bookLoaded && videoLoaded) {
					if (scrollview != null) {
						scrollview.fullScroll(ScrollView.FOCUS_UP);
					}
					showLoading(false);
				}
				if (result.code != Result.NOT_CHANGE) {
					bindGrid(modelName, result.items);
				}
			}
		};
	}

	/**
	 * All flags are cleared before any load begins, so the scroll and hide step waits for all
	 * three grids. Example: if video and book are cached but zhuanti is not, two grids bind at
	 * once and loading stays visible until the zhuanti thread's onResult.
	 */
	public void refreshRecommend(boolean isRefresh) {
		showLoading(true);
		zhuantiLoaded = false;
		bookLoaded = false;
		videoLoaded = false;
		Thread thread = refreshRecommend("video",
				isRefresh);
		if (thread != null) {
			thread.start();
		}
		thread = refreshRecommend("zhuanti",
				isRefresh);
		if (thread != null) {
			thread.start();
		}
		thread = refreshRecommend("book", isRefresh);
		if (thread != null) {
			thread.start();
		}
	}

	@Override
	protected int getQuickActionPosition() {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The resource comes from the clicked cell's tag, not from the position; a cell with no
		// tag does nothing.
		NlcResource item = (NlcResource) view.getTag();
		if (item != null) {
			ResourceListActivity.showDetail(PadTopActivity.this, item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed here. Confirming finishes this activity and calls
		// exitApp, while cancelling only closes the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(PadTopActivity.this).setTitle("提示")
					.setMessage("您确认要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							MRApplication.application.exitApp();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setCancelable(true).create().show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
