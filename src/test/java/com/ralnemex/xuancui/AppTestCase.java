package com.ralnemex.xuancui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnemex.xuancui.activity.MRApplication;
import com.ralnemex.xuancui.api.CommonApi;
import com.ralnemex.xuancui.util.LocalStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@After
	public void closeStore() {
		LocalStore.getLocaleStoreInstance().close();
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper, letting background threads work, until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			step();
		}
		if (!condition.getAsBoolean()) {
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

	/** The next activity this one started, waiting for background loads that start it. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}
}
