/*
 * Shows a web page in a WebView, loading the address and title passed in the starting intent's URL
 * and TITLE extras. The WebViewClient keeps every link inside the view and drives the loading
 * indicator and the refresh item. After each page loads, it shows or hides a back action item and,
 * on tablets, a button bar, based on the history and the page address. JavaScript alerts appear as
 * native dialogs. Back navigation is handled by the on-screen button, the back key and the back
 * action item, and each calls goBack once more when the current address contains '#'.
 */
package com.ralnemex.xuancui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.util.ActivityUtil;

import greendroid.widget.ActionBarItem;
import greendroid.widget.LoaderActionBarItem;

public class WebViewActivity extends MRBaseActivity {
	private WebView			mWebView;
	private Handler			handler		= new Handler();

	private LoaderActionBarItem			refreshItem;
	private LinearLayout		buttonBar;
	private ImageButton			backButton;
	private ActionBarItem backItem;
	/**
	 * A lighting filter that uses one fixed color for both multiply and add; buildDrawable applies
	 * it to the back button image.
	 */
	private static final ColorFilter	RED	= new LightingColorFilter(Color.parseColor("#841219"), Color.parseColor("#841219"));

	/**
	 * Sets RED on the drawable loaded for the resource id and returns that same Drawable object.
	 */
	private Drawable buildDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setColorFilter(RED);
		return drawable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.webview);
		// On tablets the action bar is hidden, and the button bar is shown or hidden after each
		// page for back navigation.
		if (MRApplication.isTablet) {
			getGDActionBar().setVisibility(View.GONE);
		}

		refreshItem = (LoaderActionBarItem) addActionBarItem(ActionBarItem.Type.Refresh, R.id.main_action_refresh);

		buttonBar = (LinearLayout) findViewById(R.id.buttonBar);
		backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setImageDrawable(buildDrawable(R.drawable.backwebview));
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// mWebView is assigned further down in onCreate, which runs before any click can
				// reach this listener.
				if (mWebView.getUrl().indexOf("#") > -1) {
					mWebView.goBack();
				}
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		// Stays hidden until onPageFinished finds history to go back to.
		buttonBar.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 1.6; zh-cn; HTC Magic Build/DRC83) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the alert is handled here; the page waits until OK
			// calls result.confirm, and the dialog can't be cancelled any other way.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(WebViewActivity.this).setTitle("提示").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();

				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			// Set by onReceivedError and cleared by the next onPageFinished, so a failed load
			// hides the view only for that page.
			private boolean	error;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebViewActivity.this.setProgressBarIndeterminateVisibility(true);
				showLoading(handler, true);
				refreshItem.setLoading(true);
				continueShow =true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				error = true;
				// On error, the network state is checked and the loading indicator is hidden with
				// a delay.
				ActivityUtil.checkNetwork(WebViewActivity.this);
				continueShow =false;
				showLoadingLater(handler, false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				continueShow =false;
				if (!error)
					view.setVisibility(View.VISIBLE);
				refreshItem.setLoading(false);
				if (error) {
					view.setVisibility(View.GONE);
					error = false;
					showLoadingLater(handler, false);
				} else {
					WebViewActivity.this.setProgressBarIndeterminateVisibility(false);
					WebViewActivity.this.setTitle(view.getTitle());
					Log.d("onPageFinished", url);
					// The back item is created once, on the first page that loads without error,
					// and starts hidden.
					if (WebViewActivity.this.backItem == null){
						WebViewActivity.this.backItem = WebViewActivity.this.addActionBarItem(ActionBarItem.Type.Export, R.id.main_action_back);
						WebViewActivity.this.backItem.getItemView().setVisibility(View.GONE);
						WebViewActivity.this.backItem.setDrawable(R.drawable.back);
					}
					// For pages with history whose address contains paperapp, the back item is
					// shown, and on tablets the button bar and back button as well.
					if (view.canGoBack() && url.indexOf("paperapp") > -1) {
						if (WebViewActivity.this.backItem == null) {
							WebViewActivity.this.backItem = WebViewActivity.this.addActionBarItem(ActionBarItem.Type.Export, R.id.main_action_back);
							WebViewActivity.this.backItem.getItemView().setVisibility(View.GONE);
							WebViewActivity.this.backItem.setDrawable(R.drawable.back);
							if (MRApplication.isTablet) {
								buttonBar.setVisibility(View.GONE);
								backButton.setVisibility(View.GONE);
							}
						} else {
							if (WebViewActivity.this.backItem != null) {
								WebViewActivity.this.backItem.getItemView().setVisibility(View.VISIBLE);
								if (MRApplication.isTablet) {
									buttonBar.setVisibility(View.VISIBLE);
									backButton.setVisibility(View.VISIBLE);
									backButton.setEnabled(true);
								}
							}
						}
					}
					// After that, visibility follows history: the back item is hidden when there
					// is none and shown when there is any.
					if (!view.canGoBack() && WebViewActivity.this.backItem != null) {
						WebViewActivity.this.backItem.getItemView().setVisibility(View.GONE);
						if (MRApplication.isTablet) {
							buttonBar.setVisibility(View.GONE);
						}
					}
					if (view.canGoBack()) {
						if (WebViewActivity.this.backItem != null) {
							WebViewActivity.this.backItem.getItemView().setVisibility(View.VISIBLE);
							if (MRApplication.isTablet) {
								buttonBar.setVisibility(View.VISIBLE);
							}
						}
					}

					// 高级搜索隐藏翻页键
					if (url.indexOf("paperapp/searchform") > -1) {
						if (WebViewActivity.this.backItem != null) {
							WebViewActivity.this.backItem.getItemView().setVisibility(View.GONE);
							if (MRApplication.isTablet) {
								buttonBar.setVisibility(View.GONE);
							}
						}

					}
					showLoadingLater(handler, false);
				}
			}

		});
		// The title from the intent is shown only until a page loads without error and its own
		// title replaces it.
		String url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("TITLE");
		setTitle(title);
		mWebView.loadUrl(url);
	}

	/**
	 * Reloads the current page, the same as the refresh action item does.
	 */
	public void refresh() {
		mWebView.reload();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back steps back; only when that uses up the history does it ask before
		// exiting. Without history, the exit dialog appears directly.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (mWebView.getUrl().indexOf("#") > -1) {
				mWebView.goBack();
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("您确认要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WebViewActivity.this.finish();
						MRApplication.application.exitApp();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(true).create().show();
			}
			return true;
		}

		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {

			new AlertDialog.Builder(this).setTitle("提示").setMessage("您确认要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WebViewActivity.this.finish();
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

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {

		case R.id.main_action_back:
			if (mWebView.getUrl().indexOf("#") > -1) {
				mWebView.goBack();
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				// With no history left, the back item closes this activity without asking.
				finish();
			}
			return true;

		case R.id.main_action_refresh:
			mWebView.reload();
			return true;
		}
		return super.onHandleActionBarItemClick(item, position);
	}

	@Override
	protected int getQuickActionPosition() {

		// The quick action position depends on the current address: three fixed prefixes map to 4,
		// 5 and 6, an address containing qikan after its first character maps to 7, and anything
		// else, including a missing view or address, gives -1.
		if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui"))
			return 4;

		if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui"))
			return 5;

		if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/wapres/paperapp"))
			return 6;

		if (mWebView != null && mWebView.getUrl() != null && mWebView.getUrl().indexOf("qikan")>0)
			return 7;

		return -1;
	}
}
