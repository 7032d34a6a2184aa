/*
 * Tests of CommonApi's result codes and caching against the test server catalogue. The codes are
 * SUCCESS, ERROR and NOT_CHANGE, 1 to 3 as the javadocs number them. They check that what the
 * refresh, top and recommend calls load is read back by the matching getters through LocalStore.
 * They also check that detail and ncx answers come from the disk cache offline. State is shared
 * across tests: MRApplication's appKey and sessionid, the server catalogue's fields and the
 * LocalStore singleton. Tests that change them restore them in finally blocks.
 */
package com.ralnemex.xuancui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.model.Result;
import com.ralnemex.xuancui.util.Constants;
import com.ralnemex.xuancui.util.LocalStore;
import com.ralnemex.xuancui.util.XuancuiThread;

import greendroid.util.cache.CacheUtil;

import java.io.IOException;
import java.util.Arrays;

import nl.siegmann.epublib.domain.Book;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue;

/** CommonApi's result codes and cache, which every screen that loads from the server rests on (jobs 1–14). */
public class CommonApiTest extends AppTestCase {

	/** Code 1: items never null, and what a refresh loads the get and subjects calls read back. */
	@Test
	public void successStoresWhatTheScreensReadBack() throws Exception {
		assertEquals(Result.SUCCESS, CommonApi.login().code);
		// A successful login also stores the session id under "login_sessionid".
		assertEquals(MRApplication.sessionid, LocalStore.getLocalStoreInstance().get("login_sessionid", null));
		assertEquals(8, CommonApi.refreshSubjects("video").items.size());
		// subjects reads back the list refreshSubjects stored, first by sort.
		assertEquals("历史", CommonApi.subjects("video").get(0).value);
		assertEquals(Arrays.asList("论语", "红楼梦"), CommonApi.refresh("book", "文学").items.stream().map(r -> r.title).toList());
		// getNlcResources reads the rows that refresh stored for the same type and subject.
		assertEquals("论语", CommonApi.getNlcResources("book", "文学").get(0).title);
		assertEquals(2, CommonApi.top("zhuanti").items.size());
		assertEquals("年画里的春节", CommonApi.getTopNlcResource("zhuanti").title);
		assertEquals(2, CommonApi.refreshRecommend("video").items.size());
		assertEquals(2, CommonApi.getRefreshRecommendNlcResource("video").size());
		// Sets the static recommend_top field and stores its id under "recommend_top.id".
		CommonApi.recommend_top();
		assertEquals("红楼梦", CommonApi.recommend_top.title);
		assertEquals("101", LocalStore.getLocalStoreInstance().get("recommend_top.id", null));
		NlcResource criteria = new NlcResource();
		criteria.key = "无此书";
		// A key that matches nothing is still SUCCESS, with an empty list rather than null items.
		Result<NlcResource> none = CommonApi.search("book", 1, criteria);
		assertEquals(Result.SUCCESS, none.code);
		assertTrue(none.items.isEmpty());
	}

	/** Code 2 with errorMsg: a wrong appKey on login (session kept), an empty search key, a missing OPF (not cached). */
	@Test
	public void serverErrorsGiveCode2() throws Exception {
		String key = MRApplication.appKey;
		// Restored in finally so that later logins in the run use the real key.
		MRApplication.appKey = "wrong";
		try {
			Result<CommonApi.LoginResult> login = CommonApi.login();
			assertEquals(Result.ERROR, login.code);
			assertNotNull(login.errorMsg);
			assertEquals("", MRApplication.sessionid);
		} finally {
			MRApplication.appKey = key;
		}
		NlcResource criteria = new NlcResource();
		// An empty key is an ERROR, unlike a key that matches nothing.
		criteria.key = "";
		Result<NlcResource> search = CommonApi.search("book", 1, criteria);
		assertEquals(Result.ERROR, search.code);
		assertNotNull(search.errorMsg);
		Result<Book> missing = CommonApi.detail("book", "999");
		assertEquals(Result.ERROR, missing.code);
		assertNotNull(missing.errorMsg);
		// A failed OPF must not be in the disk cache, or a later offline detail call would return
		// it.
		assertFalse(CacheUtil.getCacheUtil().containsKey(Constants.websiteUrl + "/book/999.opf"));
	}

	/** Code 3 while the cache holds rows and the server's data is unchanged; fresh rows when either changes. */
	@Test
	public void unchangedListAnswersCachedRows() throws Exception {
		CommonApi.refresh("video", "考古");
		// The cache holds rows and lastUpdateTime is unchanged, so the answer is NOT_CHANGE, still
		// carrying the cached rows.
		Result<NlcResource> again = CommonApi.refresh("video", "考古");
		assertEquals(Result.NOT_CHANGE, again.code);
		assertEquals("敦煌遗书的发现", again.items.get(0).title);
		Catalogue.Item item = server.catalogue.item("video", 202);
		// The catalogue is shared by all tests, so both values are restored in finally.
		String title = item.title, time = server.catalogue.lastUpdateTime;
		try {
			item.title = "新标题";
			// With the cached rows gone, refresh returns the server's new title even though
			// lastUpdateTime is unchanged.
			LocalStore.getLocalStoreInstance().deleteNlcResource("video", "考古");
			assertEquals("新标题", CommonApi.refresh("video", "考古").items.get(0).title);
			item.title = "再改";
			// A later lastUpdateTime counts as a change even while rows are cached, so the answer
			// is SUCCESS and the stored rows are replaced.
			server.catalogue.lastUpdateTime = "2099-01-01 00:00:00";
			Result<NlcResource> changed = CommonApi.refresh("video", "考古");
			assertEquals(Result.SUCCESS, changed.code);
			assertEquals("再改", CommonApi.getNlcResources("video", "考古").get(0).title);
		} finally {
			item.title = title;
			server.catalogue.lastUpdateTime = time;
		}
	}

	/** A network failure reaches XuancuiThread's error path: its toast, and onResult with code 3. */
	@Test
	public void networkFailureToastsAndGivesCode3() throws Exception {
		// A bare activity gives the thread a context for its toast.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		offline();
		// The array is a holder the anonymous class can write. Zero means no result yet, since the
		// codes start at 1.
		int[] code = {0};
		// The handler on the main looper runs onResult on the UI thread.
		new XuancuiThread<NlcResource>(activity, new Handler(Looper.getMainLooper())) {
			protected Result<NlcResource> callServer() throws Exception {
				return CommonApi.refresh("book", "文学");
			}

			protected void onResult(Result<NlcResource> result) {
				code[0] = result.code;
			}
		}.start();
		// Waits for both, since the toast and the result may arrive in either order.
		waitUntil(() -> code[0] != 0 && ShadowToast.getTextOfLatestToast() != null);
		// A failure is reported as NOT_CHANGE, so the screen keeps what it shows.
		assertEquals(Result.NOT_CHANGE, code[0]);
		assertEquals("获取数据失败,请检查网络是否可用", ShadowToast.getTextOfLatestToast());
	}

	/** Detail and contents are served again from the disk cache offline, until storing the resource drops its OPF. */
	@Test
	public void detailAndContentsServedFromCacheOffline() throws Exception {
		// Both calls run while online, so the OPF and the NCX reach the disk cache.
		CommonApi.ncx("101", CommonApi.detail("book", "101").items.get(0));
		// Clearing before going offline forces the next calls past whatever CommonApi keeps in
		// memory.
		CommonApi.clear();
		offline();
		Book book = CommonApi.detail("book", "101").items.get(0);
		assertEquals("红楼梦", book.getTitle());
		assertEquals(3, CommonApi.ncx("101", book).items.get(0).getTableOfContents().size());
		NlcResource r = new NlcResource();
		r.id = 101L;
		r.resourceType = "book";
		// Saving a resource with the same id and type drops its cached OPF. After the next clear,
		// detail has to fetch again, and offline that throws IOException.
		LocalStore.getLocalStoreInstance().saveOrUpdate(LocalStore.TABLE_NAME_RESOURCE, Arrays.asList(r));
		CommonApi.clear();
		try {
			CommonApi.detail("book", "101");
			fail("the OPF must be fetched again");
		} catch (IOException expected) {
		}
	}
}
