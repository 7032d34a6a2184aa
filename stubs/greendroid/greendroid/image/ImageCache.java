// Stand-in for GreenDroid's ImageCache: the loaded images by URL, in memory; emptied when memory runs
// low.
package greendroid.image;

import android.graphics.Bitmap;

import greendroid.app.GDApplication;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache implements GDApplication.OnLowMemoryListener {
	private final Map<String, SoftReference<Bitmap>> mCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * The image, or null when none is held, the collector took it or it was recycled.
	 */
	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = mCache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null || bitmap.isRecycled()) {
			mCache.remove(url);
			return null;
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public void remove(String url) {
		mCache.remove(url);
	}

	public void flush() {
		mCache.clear();
	}

	@Override
	public void onLowMemoryReceived() {
		flush();
	}
}
