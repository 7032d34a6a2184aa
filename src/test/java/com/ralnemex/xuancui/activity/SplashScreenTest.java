package com.ralnemex.xuancui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.activity.pad.PadHostActivity;
import com.ralnemex.xuancui.api.CommonApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends AppTestCase {
	private static SplashScreen start() {
		return launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
	}

	private static String home(SplashScreen splash) {
		return nextStarted(splash).getComponent().getClassName();
	}

	/** An optional update (code 1) toasts; the splash logs in, preloads, then opens the phone home. */
	@Test
	public void optionalUpdateLogsInPreloadsAndOpensPhoneHome() {
		int newest = server.catalogue.newestVersion;
		server.catalogue.newestVersion = MRApplication.version + 1;
		try {
			SplashScreen splash = start();
			assertEquals(TopActivity.class.getName(), home(splash));
			assertEquals(server.catalogue.updateDescription, ShadowToast.getTextOfLatestToast());
			assertFalse(MRApplication.sessionid.isEmpty());
			assertNotNull(CommonApi.recommend_top);
			assertFalse(CommonApi.getRefreshRecommendNlcResource("video").isEmpty());
			assertTrue(splash.isFinishing());
		} finally {
			server.catalogue.newestVersion = newest;
		}
	}

	/** On a tablet the splash opens PadHostActivity. */
	@Test
	@Config(qualifiers = "xlarge")
	public void opensTabletHome() {
		assertEquals(PadHostActivity.class.getName(), home(start()));
	}

	/** A forced update (code 2) toasts and closes the splash without opening home. */
	@Test
	public void forcedUpdateClosesWithoutHome() {
		int oldest = server.catalogue.oldestVersion;
		server.catalogue.oldestVersion = MRApplication.version + 1;
		try {
			SplashScreen splash = start();
			waitUntil(splash::isFinishing);
			assertEquals(server.catalogue.forceDescription, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			server.catalogue.oldestVersion = oldest;
		}
	}

	/** A refused login toasts, yet preloads and opens home. */
	@Test
	public void refusedLoginStillOpensHome() {
		String key = server.catalogue.appKey;
		server.catalogue.appKey = "another app";
		try {
			assertEquals(TopActivity.class.getName(), home(start()));
			assertEquals("验证出错，将不能更新数据", ShadowToast.getTextOfLatestToast());
			assertEquals("", MRApplication.sessionid);
			assertFalse(CommonApi.getRefreshRecommendNlcResource("video").isEmpty());
		} finally {
			server.catalogue.appKey = key;
		}
	}

	/** With the server unreachable the failed login is handled on the main thread, and home still opens. */
	@Test
	public void unreachableServerStillOpensHome() throws Exception {
		offline();
		assertEquals(TopActivity.class.getName(), home(start()));
		assertTrue(ShadowToast.showedToast("获取数据失败,请检查网络是否可用"));
		assertNoThreadDied();
	}

	/** Without a network the splash toasts and opens home at once, without logging in. */
	@Test
	public void noNetworkGoesStraightHome() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = start();
		assertEquals(TopActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("网络不可用,请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("", MRApplication.sessionid);
	}
}
