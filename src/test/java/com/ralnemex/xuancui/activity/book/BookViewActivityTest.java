package com.ralnemex.xuancui.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.model.book.BookReadConfig;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.util.cache.CacheUtil;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.siegmann.epublib.domain.Spine;

import server.Catalogue.Chapter;

public class BookViewActivityTest extends AppTestCase {
	private static final String CHAPTER = "http://wap.nlc.gov.cn/api/book/101/%d.html";

	@Before
	public void loadBook() throws Exception {
		MRApplication.application.book = CommonApi.detail("book", "101").items.get(0);
	}

	/** Opens the reader as the detail screen's read button does. */
	private static ActivityController<BookViewActivity> open(int chapter) {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		BookViewActivity.showPage(detail, String.format(CHAPTER, chapter), false);
		return Robolectric.buildActivity(BookViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.webView);
	}

	/** The page the reader shows: the chapter HTML it loaded. */
	private static String page(Activity a) {
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the reader shows the chapter HTML with this text: a chapter not yet cached downloads on its own thread. */
	private static void showing(Activity a, String text) {
		waitUntil(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != null && page(a).contains(text));
	}

	private static String js(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** The reader's page script bridge, called as book.js calls it. */
	private static BookViewActivity.BookScriptInterface bookBean(Activity a) {
		return (BookViewActivity.BookScriptInterface) shadowOf(web(a)).getJavascriptInterface("bookBean");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A chapter loads; font, colours, chapter turns and a bookmark work; the place and look are kept on leaving. */
	@Test
	public void readsAndKeepsPlace() throws Exception {
		ActivityController<BookViewActivity> c = open(1);
		BookViewActivity a = c.get();
		assertEquals("红楼梦", a.getTitle());
		showing(a, "<h2 id=\"chap1\">第一回 甄士隐梦幻识通灵</h2>");
		waitUntil(() -> "chap1".equals(bookBean(a).getChaps()));
		// The loaded page gets the app's own reader script, not one fetched over the network
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), String.format(CHAPTER, 1));
		assertTrue(js(a).contains("window.bookJsReady = true;"));
		a.findViewById(R.id.book_fontsize_small).performClick();
		assertEquals("javascript:(function() { changefontsize(0.800000);})()", js(a));
		a.findViewById(R.id.book_fontsize_big).performClick();
		a.findViewById(R.id.book_fontsize_big).performClick();
		assertEquals("javascript:(function() { changefontsize(1.200000);})()", js(a));
		a.findViewById(R.id.book_background_btn).performClick();
		assertEquals("javascript:(function() { setBackColorFontColor('#000000','#FFFFFF');})()", js(a));
		bookBean(a).loadNextHtml();
		showing(a, "第二回");
		bookBean(a).resetFinish(8, "1");
		bookBean(a).setCurrentPageCount(3);
		waitUntil(() -> text(a, R.id.number_in_chapter).equals("页码3/8"));
		bookBean(a).loadPreHtml();
		showing(a, "第一回");
		bookBean(a).loadNextHtml();
		showing(a, "第二回");
		bookBean(a).resetFinish(8, "1");
		bookBean(a).setCurrentPageCount(3);
		// A bookmark: a blank title is refused, a title saves the place
		tap(a, R.id.book_action_bookmark_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText title = dialog.findViewById(R.id.title);
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		title.setText("  ");
		assertFalse(ok.isEnabled());
		ok.performClick();
		step();
		assertEquals("标题不能我空", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalStore.getLocalStoreInstance().getBookMark("101").isEmpty());
		tap(a, R.id.book_action_bookmark_add);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.title)).setText(" 雨村 ");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step();
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		BookMark mark = LocalStore.getLocalStoreInstance().getBookMark("101").get(0);
		assertEquals("雨村", mark.title);
		assertEquals(String.format(CHAPTER, 2), mark.url);
		assertEquals(3, mark.currentpage);
		// Leaving keeps the place; the detail screen's read button reopens there, in the same look
		c.pause().stop().destroy();
		BookReadConfig kept = LocalStore.getLocalStoreInstance().getBookReadConfig(101);
		assertEquals(String.format(CHAPTER, 2), kept.url);
		BookViewActivity again = open(1).get();
		showing(again, "第二回");
		assertEquals("{ \"backColor\" : \"#000000\",\"fontColor\":\"#FFFFFF\",\"fontSize\":1.2,\"pagecount\":8,\"currentPage\":3}",
				bookBean(again).getConfig());
	}

	/** A chapter downloads off the UI thread, and once read comes from the cache, not the server. */
	@Test
	public void chapterComesFromCache() throws Exception {
		String url = String.format(CHAPTER, 3);
		assertFalse(CacheUtil.getCacheUtil().containsKey(url));
		ResponseCache app = ResponseCache.getDefault();
		List<Boolean> onUiThread = new CopyOnWriteArrayList<Boolean>();
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
				if (uri.getPath().endsWith(".html")) {
					onUiThread.add(Looper.getMainLooper().isCurrentThread());
				}
				return app.get(uri, method, headers);
			}

			public CacheRequest put(URI uri, URLConnection connection) throws IOException {
				return app.put(uri, connection);
			}
		});
		BookViewActivity a;
		try {
			a = open(3).get();
			showing(a, "第三回");
		} finally {
			ResponseCache.setDefault(app);
		}
		assertEquals(List.of(false), onUiThread);
		assertTrue(CacheUtil.getCacheUtil().containsKey(url));
		Chapter third = server.catalogue.item("book", 101).chapters.get(2);
		String served = third.title;
		third.title = "已改";
		try {
			assertTrue(page(open(3).get()).contains(served));
		} finally {
			third.title = served;
		}
	}

	/** Seeking within the chapter turns its page; seeking past it loads the chapter there. */
	@Test
	public void seeks() {
		BookViewActivity a = open(1).get();
		showing(a, "第一回");
		bookBean(a).resetFinish(10, null);
		step();
		Spine spine = MRApplication.application.book.getSpine();
		int first = (int) spine.getResource(0).getFilesize(), second = (int) spine.getResource(1).getFilesize();
		SeekBar bar = a.findViewById(R.id.progress);
		assertEquals(first + second + (int) spine.getResource(2).getFilesize(), bar.getMax());
		bar.setProgress(first - 1);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("javascript:(function() { toPage(10);})()", js(a));
		bar.setProgress(first + second + 1);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		showing(a, "第三回");
	}

	/** The page script reports its pages on its own thread; the reader takes them on the UI thread. */
	@Test
	public void pagesReportedOffTheUiThread() throws Exception {
		BookViewActivity a = open(1).get();
		showing(a, "第一回");
		web(a).setVisibility(View.GONE);
		step();
		Thread script = new Thread(() -> bookBean(a).resetFinish(8, "1"));
		script.start();
		script.join();
		assertNoThreadDied();
		waitUntil(() -> web(a).getVisibility() == View.VISIBLE);
		assertTrue(bookBean(a).getConfig().contains("\"pagecount\":8,"));
	}
}
