/*
 * Completes Weibo OAuth when started with the callback URI as its intent data. The oauth_verifier
 * query parameter goes to the shared Weibo instance, which exchanges it for an access token. Token
 * and secret are then stored under the same LocalStore keys that WeiboAuthActivity reads, and the
 * activity finishes whether or not the exchange succeeded.
 */
package com.ralnemex.xuancui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralnemex.xuancui.util.LocalStore;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

public class WeiboCallBackActivity extends Activity {
	private static String mContent;
	
	/**
	 * These values must match WeiboAuthActivity's keys so that share2weibo finds the stored token.
	 */
	private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	private static final String ACCESS_TOKEN_SECRET = "ACCESS_TOKEN_SECRET";
	
	Weibo mWeibo = Weibo.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry data, because the URI is used without a null check.
		Uri uri = this.getIntent().getData();
		String oauth_verifier = uri.getQueryParameter("oauth_verifier");
		mWeibo.addOauthverifier(oauth_verifier);
		try {
			mWeibo.generateAccessToken(this,null);
			LocalStore.getLocalStoreInstance().update(ACCESS_TOKEN, mWeibo.getAccessToken().getToken());
			LocalStore.getLocalStoreInstance().update(ACCESS_TOKEN_SECRET, mWeibo.getAccessToken().getSecret());
			
		} catch (WeiboException e) {
			e.printStackTrace();
			Toast.makeText(this, "分享微博出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

}
