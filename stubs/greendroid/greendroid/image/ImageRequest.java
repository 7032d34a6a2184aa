// Stand-in for GreenDroid's ImageRequest: loads one image URL on a background thread over
// HttpURLConnection (so the installed ResponseCache and the proxy settings apply), decodes and
// processes it, stores it in the image cache and reports to its callback on the UI thread.
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import greendroid.util.GDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageRequest {

	public interface ImageRequestCallback {

		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image);

		void onImageRequestCancelled(ImageRequest request);
	}

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "ImageRequest");
		thread.setDaemon(true);
		return thread;
	});

	private final String mUrl;
	private final ImageRequestCallback mCallback;
	private final ImageProcessor mProcessor;
	private final BitmapFactory.Options mOptions;
	private Future<?> mFuture;
	private boolean mCancelled;
	private boolean mDone;

	public ImageRequest(String url, ImageRequestCallback callback, ImageProcessor processor,
			BitmapFactory.Options options) {
		mUrl = url;
		mCallback = callback;
		mProcessor = processor;
		mOptions = options;
	}

	/**
	 * Starts loading. Called on the UI thread.
	 */
	public void load(Context context) {
		final ImageCache cache = GDUtils.getImageCache(context);
		final Handler handler = new Handler(Looper.getMainLooper());
		mFuture = sExecutor.submit(() -> {
			handler.post(() -> {
				if (!mCancelled) {
					mCallback.onImageRequestStarted(this);
				}
			});
			Bitmap image = null;
			Throwable failure = null;
			try {
				image = fetch();
				cache.put(mUrl, image);
			} catch (Throwable t) {
				failure = t;
			}
			final Bitmap result = image;
			final Throwable error = failure;
			handler.post(() -> {
				if (!mCancelled) {
					mDone = true;
					if (error == null) {
						mCallback.onImageRequestEnded(this, result);
					} else {
						mCallback.onImageRequestFailed(this, error);
					}
				}
			});
		});
	}

	/**
	 * The whole body is read before decoding, so that a response cache gets it complete.
	 */
	private Bitmap fetch() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try (InputStream in = connection.getInputStream()) {
			byte[] data = in.readAllBytes();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
			if (bitmap == null) {
				throw new IOException("Not an image: " + mUrl);
			}
			return mProcessor == null ? bitmap : mProcessor.processImage(bitmap);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reports the cancel at once, on the calling (UI) thread; the load then reports nothing more.
	 * A finished request ignores it.
	 */
	public void cancel() {
		if (!mCancelled && !mDone) {
			mCancelled = true;
			if (mFuture != null) {
				mFuture.cancel(false);
			}
			mCallback.onImageRequestCancelled(this);
		}
	}
}
