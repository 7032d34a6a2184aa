/*
 * Hosts the tablet screen: a tab bar of eight tabs, a top banner above them showing one featured
 * resource, and action-bar items for refresh, search and settings. The first four tabs run list
 * activities and the last four run WebViewActivity on fixed pages. On each tab switch the host
 * registers itself as the child's DataLoaderCallback (when the child is an MRBaseActivity), so the
 * child's loading drives the refresh spinner. It then reloads the banner: tab 0 through
 * recommend_top, tabs 1 to 3 through refreshTop with the type from getResourceType. Each banner
 * load binds a cached CommonApi value when one exists and otherwise starts a XuancuiThread whose
 * onResult updates the banner views.
 */
package com.ralnemex.xuancui.activity.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.ConfigActivity;
import com.ralnemex.xuancui.activity.MRBaseActivity;
import com.ralnemex.xuancui.activity.ResourceListActivity;
import com.ralnemex.xuancui.activity.SearchActivity;
import com.ralnemex.xuancui.activity.WebViewActivity;
import com.ralnemex.xuancui.activity.book.BookListActivity;
import com.ralnemex.xuancui.activity.video.VideoListActivity;
import com.ralnemex.xuancui.activity.zhuanti.ZhuantiListActivity;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.DataLoaderCallback;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.app.GDTabActivity;
import greendroid.widget.ActionBarItem;
import greendroid.widget.AsyncImageView;
import greendroid.widget.LoaderActionBarItem;

public class PadHostActivity extends GDTabActivity implements DataLoaderCallback {
	private static final String TAB_TOP = "TAB_TOP";
	private static final String TAB_VIDEO = "TAB_VIDEO";
	private static final String TAB_ZHUANTI = "TAB_ZHUANTI";
	private static final String TAB_BOOK = "TAB_BOOK";
	private static final String TAB_PAPER = "TAB_PAPER";
	private static final String TAB_QIKAN = "TAB_QIKAN";
	private static final String TAB_MOVIENOTICE = "TAB_MOVIENOTICE";
	private static final String TAB_BOOKRECOMMEND = "TAB_BOOKRECOMMEND";
	private LoaderActionBarItem refreshItem;
	private AsyncImageView image_view;
	private TextView gd_text;
	private NlcResource topResource;
	/**
	 * Handed to every XuancuiThread started here.
	 */
	private Handler handler = new Handler();
	private ActionBarItem main_action_search;
	private View resource_top_view;

	@Override
	public int createLayout() {
		return R.layout.padhost;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("国图选粹");
		// The cast relies on the Refresh type producing a LoaderActionBarItem; its setLoading is
		// what shows or stops the spinner throughout this class.
		refreshItem = (LoaderActionBarItem) addActionBarItem(
				ActionBarItem.Type.Refresh, R.id.main_action_refresh);
		main_action_search = addActionBarItem(ActionBarItem.Type.Search,
				R.id.main_action_search);
		addActionBarItem(ActionBarItem.Type.Settings, R.id.main_action_config);
		getGDActionBar().getHomeButtonView().setVisibility(View.GONE);
		// Tab order is load-bearing: getResourceType maps indices 1, 2 and 3 to video, zhuanti and
		// book, and index 0 is treated as the recommend tab, so reordering these calls changes
		// which banner and search type each tab gets.
		addTab(TAB_TOP, "精彩聚焦", PadTopActivity.class);
		addTab(TAB_VIDEO, "文化视听", VideoListActivity.class);
		addTab(TAB_ZHUANTI, "图文专题", ZhuantiListActivity.class);
		addTab(TAB_BOOK, "经典阅读", BookListActivity.class);

		// These web tabs sit at indices 4 to 7 and have no resource type, so on them the search
		// item is hidden and the banner is left showing whatever was loaded last.
		addWebviewTab(TAB_PAPER, "博士论文摘要",
				"http://wap.nlc.gov.cn/wapres/paperapp/searchform?fromapp=android_xuancui");
		addWebviewTab(TAB_QIKAN, "龙源期刊",
				"http://wap.nlc.gov.cn/home/qikan?vt=8");
		addWebviewTab(TAB_MOVIENOTICE, "讲座预告",
				"http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui");
		addWebviewTab(TAB_BOOKRECOMMEND, "书刊推介",
				"http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui");

		resource_top_view = findViewById(R.id.resource_top_view);
		gd_text = (TextView) findViewById(R.id.gd_text);
		image_view = (AsyncImageView) findViewById(R.id.image_view);
		// Opens whichever resource the banner last bound; topResource is replaced by every banner
		// load.
		image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResourceListActivity.showDetail(PadHostActivity.this,
						topResource);
			}
		});
		// The listener is installed after all tabs exist, so it does not fire for the initial tab;
		// the block after it sets up that first state instead.
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (getCurrentActivity() instanceof MRBaseActivity) {
					MRBaseActivity act = (MRBaseActivity) getCurrentActivity();
					act.addDataLoaderCallback(PadHostActivity.this);
				}
				main_action_search.getItemView().setVisibility(
						ActivityUtil.isEmpty(getResourceType()) ? View.GONE : View.VISIBLE);
				// Tabs 4 to 7 match no branch, so switching to them leaves the banner unchanged.
				if (TAB_TOP.equals(tabId)) {
					recommend_top(false);
				} else if (TAB_VIDEO.equals(tabId)) {
					refreshTop(false, "video");
				} else if (TAB_ZHUANTI.equals(tabId)) {
					refreshTop(false, "zhuanti");
				} else if (TAB_BOOK.equals(tabId)) {
					refreshTop(false, "book");
				}
			}
		});
		// Runs the same banner setup the listener would for the starting tab: tab 0 hides search
		// and loads the recommend banner, while a typed tab shows search and loads its banner.
		if (getTabHost().getCurrentTab() == 0) {
			recommend_top(false);
			main_action_search.getItemView().setVisibility(View.GONE);
		} else {
			String resourceType = getResourceType();
			if (!ActivityUtil.isEmpty(resourceType)) {
				main_action_search.getItemView().setVisibility(View.VISIBLE);
				refreshTop(false, resourceType);
			}
		}

		// No tab-change event arrives for the first child, so it is registered with the host here.
		if (getCurrentActivity() instanceof MRBaseActivity) {
			MRBaseActivity act = (MRBaseActivity) getCurrentActivity();
			act.addDataLoaderCallback(this);
		}
	}

	/**
	 * Example: current tab 2 gives "zhuanti"; tab 0 or tabs 4 to 7 give null, which callers read
	 * as no search and no typed banner.
	 */
	private String getResourceType() {
		return getTabHost().getCurrentTab() == 1 ? "video"
				: getTabHost().getCurrentTab() == 2 ? "zhuanti"
						: getTabHost().getCurrentTab() == 3 ? "book"
								: null;
	}

	/**
	 * Wraps an activity class in an intent for a tab page; CLEAR_TOP is set on every tab intent.
	 */
	private void addTab(final String labelId, final CharSequence text,
			final Class<?> c) {
		final Intent intent = new Intent(PadHostActivity.this, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addTab(labelId, text, intent);
	}

	/**
	 * Passes the tab label under the "TITLE" extra and the page address under the "URL" extra to
	 * WebViewActivity.
	 */
	private void addWebviewTab(final String labelId, final CharSequence text,
			final String url) {
		final Intent intent = new Intent(PadHostActivity.this,
				WebViewActivity.class);
		intent.putExtra("TITLE", text);
		intent.putExtra("URL", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addTab(labelId, text, intent);
	}

	/**
	 * Chooses a placeholder image by type (movies for video, book for book, default_picture for
	 * anything else, including zhuanti). Unless isRefresh is set, a cached top resource for the
	 * type is bound at once and the spinner stopped, with no network call. Otherwise it fetches
	 * from the server.
	 */
	private void refreshTop(boolean isRefresh, final String resourceType) {
		if ("video".equals(resourceType)) {
			image_view.setDefaultImageResource(R.drawable.movies);
		} else if ("book".equals(resourceType)) {
			image_view.setDefaultImageResource(R.drawable.book);
		} else {
			image_view.setDefaultImageResource(R.drawable.default_picture);
		}
		if (!isRefresh) {
			topResource = CommonApi.getTopNlcResource(resourceType);
			if (topResource != null) {
				resource_top_view.setVisibility(View.VISIBLE);
				gd_text.setText(topResource.title);
				image_view.setUrl(topResource.top_img);
				refreshItem.setLoading(false);
				return;
			}
		}
		new XuancuiThread(PadHostActivity.this, handler, refreshItem) {

			@Override
			protected Result callServer() throws Exception {
				return CommonApi.top(resourceType);
			}

			@Override
			protected void onResult(Result result) {
				// NOT_CHANGE keeps the banner's current title and image.
				refreshItem.setLoading(false);
				if (result.code != Result.NOT_CHANGE) {
					if (result.items != null && result.items.size() > 0) {
						topResource = (NlcResource) result.items.get(0);
						gd_text.setText(topResource.title);
						image_view.setUrl(topResource.top_img);
					}
				}
				// Shows the banner when items is non-null and is either non-empty or the title
				// view already holds text. Example: a NOT_CHANGE result with an empty list after
				// an earlier load keeps it visible; null items hide it.
				if (result.items != null
						&& (result.items.size() != 0 || gd_text.getText() != null
								&& !gd_text.getText().equals(""))) {
					resource_top_view.setVisibility(View.VISIBLE);
				} else {
					resource_top_view.setVisibility(View.GONE);
				}
			}
		}.start();
	}

	/**
	 * Loads the tab-0 banner. The cached CommonApi.recommend_top is used only when its
	 * resourceType is non-empty; in that case a HEAD request is also sent to the recommend_top
	 * endpoint before the cached item is bound. A forced refresh, or a missing or untyped cache,
	 * fetches from the server.
	 */
	public void recommend_top(boolean isRefresh) {
		if (!isRefresh) {
			topResource = CommonApi.recommend_top;
			if (topResource != null) {
				if (!ActivityUtil.isEmpty(topResource.resourceType)) {
					CommonApi
							.head("http://wap.nlc.gov.cn/api/xuancui/recommend_top");
					resource_top_view.setVisibility(View.VISIBLE);
					gd_text.setText(topResource.title);
					image_view.setUrl(topResource.top_img);
					refreshItem.setLoading(false);
					return;
				}
			}
		}
		new XuancuiThread(PadHostActivity.this, handler, refreshItem) {

			@Override
			protected Result callServer() throws Exception {
				return CommonApi.recommend_top();
			}

			@Override
			protected void onResult(Result result) {
				// Banner views and the spinner change only when a new, non-empty result arrives.
				if (result.code != Result.NOT_CHANGE) {
					if (result.items != null && result.items.size() > 0) {
						topResource = (NlcResource) result.items.get(0);
						if (topResource != null) {
							resource_top_view.setVisibility(View.VISIBLE);
							gd_text.setText(topResource.title);
							image_view.setUrl(topResource.top_img);
							refreshItem.setLoading(false);
						}
					}
				}
			}
		}.start();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		Activity act = null;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			refreshItem.setLoading(true);
			if (getTabHost().getCurrentTab() == 0) {
				recommend_top(true);
			} else if (!ActivityUtil.isEmpty(getResourceType())) {
				refreshTop(true, getResourceType());
			}
			act = getCurrentActivity();
			if (act instanceof ResourceListActivity) {
				ResourceListActivity act_src = (ResourceListActivity) act;
				act_src.refreshSubjects(true);
			} else if (act instanceof PadTopActivity) {
				PadTopActivity top_src = (PadTopActivity) act;
				top_src.refreshRecommend(true);
			} else if (act instanceof WebViewActivity) {
				WebViewActivity webViewActivity = (WebViewActivity) act;
				webViewActivity.refresh();
			}
			break;
		case R.id.main_action_config:
			intent = new Intent(this, ConfigActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Opens settings with request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.main_action_search:
			String resourceType = getResourceType();
			if (!ActivityUtil.isEmpty(resourceType)) {
				SearchActivity.showSearch(this, resourceType);
			}
			break;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}

	@Override
	public void onDataLoadingEnded(Result result) {
		refreshItem.setLoading(false);
	}

	@Override
	public void onDataLoadingStarted() {
		refreshItem.setLoading(true);
	}
}
