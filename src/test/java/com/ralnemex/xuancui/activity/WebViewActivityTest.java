/*
 * Robolectric tests of the web page screens (WebViewActivity, and WebViewChildActivity for related
 * resources). Robolectric's WebView loads nothing, so each test pushes history entries into the
 * shadow and calls the client's onPageFinished or onReceivedError by hand. It then checks the
 * title, the visibility of the back controls and how back moves through history before closing the
 * screen. The tablet configuration swaps the action bar's back item for a button bar.
 */
package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTestCase {
	private static final String URL = "http://wap.nlc.gov.cn/api/video/notice?fromapp=android_xuancui";

	/** The lecture notice page: URL loaded, title from the page, links kept in the view, back action. */
	@Test
	public void loadsPageAndGoesBack() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("TITLE", "讲座预告").putExtra("URL", URL);
		WebViewActivity a = launch(WebViewActivity.class, i);
		WebView web = a.findViewById(R.id.webView);
		// The page URL comes straight from the "URL" extra and the title from "TITLE".
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals("讲座预告", a.getTitle());
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory(URL);
		client.onPageFinished(web, URL);
		// After a page finishes, the screen takes its title from the page.
		assertEquals(web.getTitle(), a.getTitle());
		// Action bar item 1 is back; it stays hidden while the history holds one page.
		View back = a.getGDActionBar().getItem(1).getItemView();
		assertEquals(View.GONE, back.getVisibility());
		String link = "http://wap.nlc.gov.cn/api/video/201";
		// Returning true means the screen loads the link in its own view and starts no other
		// screen.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(web).pushEntryToHistory(link);
		client.onPageFinished(web, link);
		// With two pages in history the back item shows; the first back returns to the notice URL,
		// and the second, with no history left, finishes the screen.
		assertEquals(View.VISIBLE, back.getVisibility());
		tap(a, R.id.main_action_back);
		assertEquals(URL, web.getUrl());
		tap(a, R.id.main_action_back);
		assertTrue(a.isFinishing());
	}

	/** On a tablet, with no action bar, the button bar takes the user back once the page has history. */
	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsBackButtonBarWithHistory() {
		WebViewActivity a = launch(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", URL));
		WebView web = a.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory(URL);
		client.onPageFinished(web, URL);
		View bar = a.findViewById(R.id.buttonBar);
		// The button bar stays hidden with one page in history and shows once there are two.
		assertEquals(View.GONE, bar.getVisibility());
		String link = "http://wap.nlc.gov.cn/api/video/201";
		shadowOf(web).pushEntryToHistory(link);
		client.onPageFinished(web, link);
		assertEquals(View.VISIBLE, bar.getVisibility());
		a.findViewById(R.id.backButton).performClick();
		assertEquals(URL, web.getUrl());
	}

	/** The related-resources page: home button goes back, then closes; a failed load checks the network. */
	@Test
	public void childPageGoesBackAndReportsNetworkError() {
		// A bare activity stands in as the detail screen that calls showRelateWap; the intent it
		// starts is captured.
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		RelateActivity.showRelateWap(detail, "book", "101", "红楼梦");
		WebViewChildActivity a = launch(WebViewChildActivity.class, shadowOf(detail).getNextStartedActivity());
		WebView web = a.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.contains("relationResource?fromapp=android_xuancui&searchWord=" + Uri.encode("红楼梦") + "&resourceType=book&resourceId=101"));
		assertEquals("红楼梦的相关资源", a.getTitle());
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory(url);
		// The second entry makes web.getUrl() return the book 102 page, so the first back has a
		// page to return to.
		shadowOf(web).pushEntryToHistory("http://wap.nlc.gov.cn/api/book/102");
		client.onPageFinished(web, web.getUrl());
		assertEquals(web.getTitle(), a.getTitle());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The error is reported first and the page finish follows, so the finish sees a failed
		// load. With no network it then toasts and hides the WebView.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", web.getUrl());
		client.onPageFinished(web, web.getUrl());
		assertEquals("网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, web.getVisibility());
		// The first home press steps back to the related page and keeps the screen; the second,
		// with no history left, finishes it.
		a.getGDActionBar().getHomeButtonView().performClick();
		assertEquals(url, web.getUrl());
		assertTrue(!a.isFinishing());
		a.getGDActionBar().getHomeButtonView().performClick();
		assertTrue(a.isFinishing());
	}
}
