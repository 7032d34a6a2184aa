package com.ralnemex.xuancui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnemex.xuancui.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.CatalogueServer;

/**
 * The start: does the host's part only. Starts the catalogue server stand-in, points the proxy at it,
 * launches SplashScreen as the launcher would (a tablet with -Dtablet=true), runs the looper until the
 * home screen is up and filled, prints its title and rows and saves target/start-phone.png (or -tablet).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		boolean tablet = Boolean.getBoolean("tablet");
		if (tablet) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		CatalogueServer server = CatalogueServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
			Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
			Intent next = null;
			for (int i = 0; i < 600 && next == null; i++) {
				step();
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null) {
				throw new IllegalStateException("the splash screen opened no screen");
			}
			Activity home = show(next);
			if (home instanceof TabActivity) {
				// Robolectric's TabHost starts no tab activity: start the shown tab's one as the host would
				home = show(shadowOf(shadowOf(((TabActivity) home).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
			}
			View root = home.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-" + (tablet ? "tablet" : "phone") + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Starts the screen the intent names, waits until its texts stop changing and prints them. */
	private static Activity show(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
		String rows = "";
		for (int i = 0, same = 0; i < 600 && same < 20; i++) {
			step();
			String now = texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
			same = now.equals(rows) ? same + 1 : 0;
			rows = now;
		}
		System.out.println("== " + screen.getTitle() + " (" + cls.getSimpleName() + ")");
		System.out.print(rows);
		return screen;
	}

	/** Lets background loads finish and runs what they posted. */
	private static void step() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}
}
