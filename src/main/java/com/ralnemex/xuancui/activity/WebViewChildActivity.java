/*
 * Shows the page named by the launching intent's URL extra in a WebView, under the TITLE extra,
 * and keeps every link inside that view. The WebViewClient drives the loading indicators and the
 * refresh item on page start, error and finish. On finish it also adds, shows or hides a back
 * action bar item based on history and the current URL. The back key, action bar position -1 and
 * the back item share one rule: step back once more when the URL holds '#', then go back, or
 * finish when no history remains. getQuickActionPosition maps the current URL to a fixed position
 * for the parent class.
 */
package com.ralnemex.xuancui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.util.ActivityUtil;

import greendroid.widget.ActionBar.OnActionBarListener;
import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;
import greendroid.widget.LoaderActionBarItem;

public class WebViewChildActivity extends DetailActivity {
	private WebView mWebView;
	/**
	 * Passed to showLoading and showLoadingLater from the WebViewClient callbacks.
	 */
	private Handler handler=new Handler();
	private ActionBarItem backItem;
	
	/**刷新 */
	private LoaderActionBarItem refreshItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setActionBarContentView(R.layout.webview);
		// The cast relies on a Refresh item being a LoaderActionBarItem; its loading state is set
		// on page start and cleared on finish.
		refreshItem = (LoaderActionBarItem) addActionBarItem(Type.Refresh,R.id.main_action_refresh);
		mWebView = (WebView) findViewById(R.id.webView);
		
		mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 1.6; zh-cn; HTC Magic Build/DRC83) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);	
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		// Shows page alert() calls as a dialog that cannot be cancelled, so the script's JsResult
		// is confirmed only through the OK button; returning true marks the alert as handled here.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				 new AlertDialog.Builder(WebViewChildActivity.this)
			        .setTitle("提示")
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok,
			                new AlertDialog.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        result.confirm();
			                    }
			                })
			        .setCancelable(false)
			        .create()
			        .show();
				 return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient(){
			// Set by onReceivedError and read by onPageFinished, so a failed load ends with the
			// view hidden rather than shown; it is reset there so the next load starts clean.
			private boolean error = false;
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, so history stays available to
                // the back logic below.
                view.loadUrl(url);
                return true;
            }
			
			@Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressBarIndeterminateVisibility(true);
				showLoading(handler,true);
				refreshItem.setLoading(true);
				// continueShow is inherited state; it is true only while a page is loading and is
				// cleared on error and on finish.
				continueShow=true;
            }
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				error = true;
				ActivityUtil.checkNetwork(WebViewChildActivity.this);
				continueShow=false;
				showLoadingLater(handler, false);
			}
			
	        @Override  
	        public void onPageFinished(WebView view, String url) {
	        	continueShow=false;
				if(!error){
					view.setVisibility(View.VISIBLE);
				}
				refreshItem.setLoading(false);
				if(error){
					view.setVisibility(View.GONE);
					error = false;
					showLoadingLater(handler, false);
				}else{
					setProgressBarIndeterminateVisibility(false);
					setTitle(view.getTitle());
					// The back item is created on the first finished page that has history and
					// whose URL contains paperapp; later pages only toggle its visibility.
					if(view.canGoBack() && url.indexOf("paperapp") > -1){
						if(backItem == null){
							backItem = addActionBarItem(Type.Export,R.id.main_action_back);
							backItem.getItemView().setVisibility(View.VISIBLE);
							backItem.setDrawable(R.drawable.back);
						}else if(backItem != null){
							backItem .getItemView().setVisibility(View.VISIBLE);
						}
					}
					// Hidden again once history is empty, and on the paperapp search form page
					// even when history exists.
					if(!view.canGoBack() && backItem != null){
						backItem.getItemView().setVisibility(View.GONE);
					}
					if(url.indexOf("paperapp/searchform") > -1 && backItem != null){
						backItem.getItemView().setVisibility(View.GONE);
					}
					showLoadingLater(handler, false);
				}
				
				
	        }
		});
		String url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("TITLE");
		setTitle(title);
		mWebView.loadUrl(url);		
	}
	
	public void refresh(){
		mWebView.reload();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over only when there is history and the URL either contains paperapp or
		// has no '#'; for example, a URL such as list#top without paperapp falls through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) 
				&& mWebView.canGoBack() 
				&& (mWebView.getUrl().indexOf("paperapp")>-1 || mWebView.getUrl().indexOf("#")  == -1)) {
			// A URL with '#' takes two history steps: one here, then one below if any history is
			// left; otherwise the activity finishes.
			if(mWebView.getUrl().indexOf("#") > -1){
				mWebView.goBack();
			}
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				this.finish();
			}
            return true;
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	
	private OnActionBarListener mActionBarListener = new OnActionBarListener() {
        public void onActionBarItemClicked(int position) { 
        	// Position -1 is treated as a back request using the same two-step rule; every other
        	// position is looked up and handled as an ordinary item.
        	if(position == -1){
        		if(mWebView.canGoBack()){
        			if(mWebView.getUrl().indexOf("#")>-1){
        				mWebView.goBack();
        			}
        			if(mWebView.canGoBack()){
        				mWebView.goBack();
        			}else{
        				finish();
        			}
        		}else{
        			finish();
        		}
        		return;
        	}
        	ActionBarItem item = getGDActionBar().getItem(position);
        	onHandleActionBarItemClick(item,position);
        }
    };
    
    @Override
    protected OnActionBarListener getBarListener() {
    	 return mActionBarListener;
    }
    
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			mWebView.reload();
			break;
		// Same rule as the back key: an extra step when the URL has '#', then back or finish.
		case R.id.main_action_back:
			if(mWebView.getUrl().indexOf("#")>-1){
				mWebView.goBack();
			}
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				finish();
			}
			break;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}

		return true;
	}
	
	@Override
	protected int getQuickActionPosition() {
		// Checks run in order and the first match wins; a URL matching no prefix and not
		// containing qikan returns -1.
		if(mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui")){
			return 4;
		}else if(mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/api/book/recommend?fromapp=android_xuancui")){
			return 5;
		}else if(mWebView.getUrl().startsWith("http://wap.nlc.gov.cn/wapres/paperapp")){
			return 6;
		}else if(mWebView.getUrl().indexOf("qikan") > 0){
			return 7;
		}
		return -1;
	}
}
