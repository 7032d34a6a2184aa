package com.ralnemex.xuancui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.activity.ResourceListActivity;
import com.ralnemex.xuancui.activity.WeiboAuthActivity;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.model.NlcResource;
import com.ralnemex.xuancui.util.LocalStore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.weibo.net.Weibo;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Catalogue;
import server.CatalogueServer;

/**
 * Base of the app's tests: the catalogue server stand-in on a free port behind the proxy setting,
 * the app's statics bound to this test's application, and a looper that lets background loads finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static CatalogueServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = CatalogueServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Binds the app's statics to this test's application, as SplashScreen does on a first start. */
	@Before
	public void bindApplication() throws Exception {
		setStatic(LocalStore.class, "store", null);
		MRApplication.application = (MRApplication) RuntimeEnvironment.getApplication();
		MRApplication.init(Robolectric.buildActivity(Activity.class).setup().get());
		CommonApi.clear();
	}

	private static final List<Throwable> died = new CopyOnWriteArrayList<Throwable>();

	/** Records every thread that dies of an exception during the test. */
	@Before
	public void recordThreadDeaths() {
		died.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
	}

	protected static void assertNoThreadDied() {
		if (!died.isEmpty()) {
			throw new AssertionError("a thread died", died.get(0));
		}
	}

	@After
	public void closeStore() {
		LocalStore.getLocalStoreInstance().close();
	}

	/** Points the proxy at a closed port, as if the network were down, until the test ends. */
	protected static void offline() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
	}

	@After
	public void online() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper, letting background threads work, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 200 && !met; i++) {
			step();
			met = condition.getAsBoolean();
		}
		if (!met) {
			throw new AssertionError("condition not met in time");
		}
	}

	protected static void step() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Launches the screen while the server fails (500) on the head item, and waits for its error toast. */
	protected static void launchWithHeadFailing(Class<? extends Activity> cls) {
		Catalogue.Ref head = server.catalogue.head;
		long id = head.id;
		head.id = 999;
		try {
			launch(cls);
			waitUntil(() -> "获取数据失败,请检查网络是否可用".equals(ShadowToast.getTextOfLatestToast()));
			step();
		} finally {
			head.id = id;
		}
	}

	/** The next activity this one started, waiting for background loads that start it. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The action bar's item of this id. */
	protected static ActionBarItem item(Activity a, int itemId) {
		ActionBar bar = a.findViewById(R.id.gd_action_bar);
		for (int p = 0;; p++) {
			if (bar.getItem(p).getItemId() == itemId) {
				return bar.getItem(p);
			}
		}
	}

	/** Clicks the action bar button of this item id, as the user would. */
	protected static void tap(Activity a, int itemId) {
		item(a, itemId).getItemView().findViewById(R.id.gd_action_bar_item).performClick();
	}

	/** Opens the detail screen of an item as a list row's tap does, and waits until its OPF has filled the title. */
	protected static <T extends Activity> T detail(Class<T> cls, String type, long id) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		NlcResource r = new NlcResource();
		r.id = id;
		r.resourceType = type;
		ResourceListActivity.showDetail(list, r);
		T a = launch(cls, shadowOf(list).getNextStartedActivity());
		waitUntil(() -> ((TextView) a.findViewById(R.id.title)).length() > 0);
		return a;
	}

	/** Shares from a detail screen with a Weibo token stored; gives the statuses the Weibo stand-in got. */
	protected static List<String> shareSignedIn(Activity a) {
		LocalStore.getLocalStoreInstance().update(WeiboAuthActivity.ACCESS_TOKEN, "token");
		LocalStore.getLocalStoreInstance().update(WeiboAuthActivity.ACCESS_TOKEN_SECRET, "secret");
		Weibo.SHARED_STATUSES.clear();
		tap(a, com.ralnemex.xuancui.R.id.main_action_share);
		return Weibo.SHARED_STATUSES;
	}

	/** What a detail screen's fields show for this server item: its first subject, creator, history, creator notes and description. */
	protected static List<String> opfFields(Catalogue.Item it) {
		return Arrays.asList("主题：" + it.subjects.get(0), "作者：" + it.creator, it.meta.get("historybackground"), it.meta.get("creatorInfo"),
				it.description);
	}

	/** A detail screen's subject, creator, history, creator notes and description texts; null for a hidden one. */
	protected static List<String> fields(Activity a) {
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] {R.id.subject, R.id.creator, R.id.historybackground, R.id.creatorInfo, R.id.description}) {
			TextView v = a.findViewById(id);
			texts.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : null);
		}
		return texts;
	}
}
