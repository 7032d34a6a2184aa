package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.api.WS;
import com.ralnemex.xuancui.util.LocalStore;
import com.weibo.net.Weibo;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeiboAuthActivityTest extends AppTestCase {
	/** Opens the sign-in screen as sharing does when no token is stored. */
	private static WeiboAuthActivity signIn(String status) {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		WeiboAuthActivity.share2weibo(detail, status);
		return launch(WeiboAuthActivity.class, shadowOf(detail).getNextStartedActivity());
	}

	/** The callback link on the sign-in page the screen loaded, as the user taps it. */
	private static String callback(WeiboAuthActivity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url.startsWith(Weibo.URL_AUTHENTICATION + "?oauth_token="));
		// The address the web view asks for: non-ASCII text percent-encoded
		URL u = new URL(url);
		url = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toASCIIString();
		String html = new String(WS.url(url).fresh().get().getStream().readAllBytes(), StandardCharsets.UTF_8);
		return html.replaceAll("(?s).*href=\"(weiboandroidsdk:[^\"]+)\".*", "$1").replace("&amp;", "&");
	}

	/** The sign-in page loads; its callback stores the token and account, and the waiting status is shared. */
	@Test
	public void signsInAndShares() throws Exception {
		Weibo.SHARED_STATUSES.clear();
		WeiboAuthActivity a = signIn("红楼梦 http://wap.nlc.gov.cn/api/book/101");
		WebView web = a.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String back = callback(a);
		// Other links open in the view
		assertTrue(client.shouldOverrideUrlLoading(web, "http://api.weibo.stub/help"));
		assertEquals("http://api.weibo.stub/help", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, back));
		LocalStore store = LocalStore.getLocalStoreInstance();
		assertEquals(back, store.get(WeiboAuthActivity.WEIBO_ACCOUNT, ""));
		assertEquals(Weibo.getInstance().getAccessToken().getToken(), store.get(WeiboAuthActivity.ACCESS_TOKEN, ""));
		assertFalse(store.get(WeiboAuthActivity.ACCESS_TOKEN_SECRET, "").isEmpty());
		assertEquals(List.of("红楼梦 http://wap.nlc.gov.cn/api/book/101"), Weibo.SHARED_STATUSES);
		assertTrue(a.isFinishing());
	}

	/** The callback activity, started with the callback address, stores the token. */
	@Test
	public void callbackStoresToken() throws Exception {
		Uri back = Uri.parse(callback(signIn("")));
		launch(WeiboCallBackActivity.class,
				new Intent(Intent.ACTION_VIEW, back).setClass(RuntimeEnvironment.getApplication(), WeiboCallBackActivity.class));
		LocalStore store = LocalStore.getLocalStoreInstance();
		assertEquals(Weibo.getInstance().getAccessToken().getToken(), store.get(WeiboAuthActivity.ACCESS_TOKEN, ""));
		assertEquals(Weibo.getInstance().getAccessToken().getSecret(), store.get(WeiboAuthActivity.ACCESS_TOKEN_SECRET, ""));
	}
}
