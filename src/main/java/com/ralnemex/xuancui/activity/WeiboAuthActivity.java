/*
 * Runs the OAuth login for Weibo sharing inside a WebView and saves the resulting access token.
 * onCreate gets a request token and opens the authorization page. When that page redirects to the
 * callback scheme, shouldOverrideUrlLoading exchanges the verifier for an access token, stores it
 * in LocalStore, posts the pending text and finishes. share2weibo is the entry point: with a
 * stored token and secret it posts at once; otherwise it starts this activity, and the text waits
 * in the static mContent until authorization completes.
 */
package com.ralnemex.xuancui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;
import com.weibo.net.RequestToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;
import greendroid.widget.LoaderActionBarItem;

public class WeiboAuthActivity extends DetailActivity {
	private WebView mWebView;
	private Handler handler=new Handler();
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String ACCESS_TOKEN_SECRET = "ACCESS_TOKEN_SECRET";
	public static final String WEIBO_ACCOUNT = "WEIBO_ACCOUNT";
	private static final int WEIBO_AUTH_REQUEST_CODE = 1123;
	
	/**刷新 */
	private LoaderActionBarItem refreshItem;
	
	/**
	 * Static so that share2weibo, a static method, can leave the text for the activity instance it
	 * launches.
	 */
	private static String mContent;
	/**
	 * Sent with the request token as the redirect target, then matched by prefix to catch the
	 * redirect.
	 */
	private static final String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://TimeLineActivity";// 微博API的回调过程URL
	
	private static final String FROM = "国图选粹android客户端";
	
	Weibo mWeibo = Weibo.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setActionBarContentView(R.layout.webview);
		refreshItem = (LoaderActionBarItem) addActionBarItem(Type.Refresh,R.id.main_action_refresh);

		Weibo weibo = Weibo.getInstance();
		RequestToken requestToken = null;
		try {
			// If the request token fails, the user sees a toast and the activity closes before the
			// WebView is set up.
			requestToken = weibo.getRequestToken(this, Weibo.APP_KEY, Weibo.APP_SECRET, URL_ACTIVITY_CALLBACK);
		} catch (WeiboException e) {
			Toast.makeText(this, "分享微博出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The authorization page URL carries the request token and the FROM label as query
		// parameters.
		String url = Weibo.URL_AUTHENTICATION + "?oauth_token=" + requestToken.getToken() + "&from="+FROM;

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Form data and passwords typed on the login page are not saved by the WebView.
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginsEnabled(true);	
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The callback redirect is never loaded; its oauth_verifier completes the token
				// exchange on the shared Weibo instance.
				if (url.startsWith(URL_ACTIVITY_CALLBACK)) {
					Uri uri = Uri.parse(url);
					String oauth_verifier = uri.getQueryParameter("oauth_verifier");
					mWeibo.addOauthverifier(oauth_verifier);
					try {
						mWeibo.generateAccessToken(WeiboAuthActivity.this,null);
						
						// The whole callback URI is stored under WEIBO_ACCOUNT along with the
						// token and secret.
						LocalStore.getLocalStoreInstance().update(WEIBO_ACCOUNT, uri.toString());
						LocalStore.getLocalStoreInstance().update(ACCESS_TOKEN, mWeibo.getAccessToken().getToken());
						LocalStore.getLocalStoreInstance().update(ACCESS_TOKEN_SECRET, mWeibo.getAccessToken().getSecret());
						// With the token now stored, share2weibo posts directly instead of
						// starting this activity again.
						share2weibo(WeiboAuthActivity.this, mContent);
					} catch (WeiboException e) {
						e.printStackTrace();
						Toast.makeText(WeiboAuthActivity.this, "分享微博出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// Finishes whether the exchange succeeded or failed.
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setProgressBarIndeterminateVisibility(true);
				showLoading(handler, true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The view stays hidden after an error until a later page finishes loading.
				mWebView.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				showLoading(handler,false);
				refreshItem.setLoading(false);
				Toast.makeText(WeiboAuthActivity.this, description, Toast.LENGTH_SHORT).show();
			}
			
			@Override  
	        public void onPageFinished(WebView view, String url) {
				setProgressBarIndeterminateVisibility(false);
				showLoading(handler,false);
				mWebView.setVisibility(View.VISIBLE);
				setTitle(view.getTitle());
				Log.d("onPageFinished", url);
				refreshItem.setLoading(false);
			}
		});
		mWebView.loadUrl(url);

	}

	public static void share2weibo(Activity context, String content) {
		// Does nothing when checkNetwork reports no connection; otherwise the text is kept in
		// mContent before either branch.
		if(ActivityUtil.checkNetwork(context)){
			mContent = content;
			Weibo weibo = Weibo.getInstance();
			String token = LocalStore.getLocalStoreInstance().get(ACCESS_TOKEN,"");
			String token_secret = LocalStore.getLocalStoreInstance().get(ACCESS_TOKEN_SECRET,"");
			// Both values must be non-blank; a missing key reads as "" and so leads to the login
			// activity.
			if(token!=null && !token.trim().equals("") && token_secret!=null && !token_secret.trim().equals("") ){
				try {
					weibo.share2weibo(context, token, token_secret, content, null);		
				} catch (WeiboException e) {
					Toast.makeText(context, "分享微博出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Intent i  = new Intent(context, WeiboAuthActivity.class);
				context.startActivityForResult(i, WEIBO_AUTH_REQUEST_CODE);				
			}
		}
	}
	
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case R.id.main_action_refresh:
			mWebView.reload();
			break;
		case R.id.main_action_back:
			// The back item takes an extra step when the URL has '#'.
			if(mWebView.getUrl().indexOf("#")>-1){
				mWebView.goBack();
			}
			mWebView.goBack();
			break;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}

		return true;
	}
}
