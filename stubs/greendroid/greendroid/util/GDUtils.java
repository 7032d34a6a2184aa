// Stand-in for GreenDroid's GDUtils: reaches the application's image cache from any context.
package greendroid.util;

import android.content.Context;

import greendroid.app.GDApplication;
import greendroid.image.ImageCache;

public final class GDUtils {

	private GDUtils() {
	}

	public static ImageCache getImageCache(Context context) {
		return ((GDApplication) context.getApplicationContext()).getImageCache();
	}
}
