// Stand-in for GreenDroid's GDApplication: the application that owns the image cache and tells its
// listeners when the system runs low on memory.
package greendroid.app;

import android.app.Application;
import android.content.Intent;

import greendroid.image.ImageCache;

import java.util.ArrayList;
import java.util.List;

public abstract class GDApplication extends Application {

	public interface OnLowMemoryListener {
		void onLowMemoryReceived();
	}

	private final List<OnLowMemoryListener> mLowMemoryListeners = new ArrayList<OnLowMemoryListener>();
	private ImageCache mImageCache;

	/**
	 * The activity the action bar's home button leads to.
	 */
	public abstract Class<?> getHomeActivityClass();

	public abstract Intent getMainApplicationIntent();

	public synchronized ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache();
			registerOnLowMemoryListener(mImageCache);
		}
		return mImageCache;
	}

	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		mLowMemoryListeners.add(listener);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (OnLowMemoryListener listener : mLowMemoryListeners) {
			listener.onLowMemoryReceived();
		}
	}
}
