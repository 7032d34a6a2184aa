/*
 * Shows an image fetched from a URL, with a placeholder drawable, resource or bitmap on screen
 * until the image is ready. When the URL changes, it recycles the bitmap it holds. setUrl and
 * setUrlWithReturn decide whether new work is needed, and reload first tries the shared image
 * cache from GDUtils, else starts an ImageRequest. The ImageRequestCallback methods store the
 * result, clear mRequest and forward events to the optional listener. While paused, only cached
 * bitmaps are shown and no request starts. Saved instance state keeps just the URL, so restoring
 * re-runs setUrl.
 */
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sybevo.android.greendroid.R;

import greendroid.image.ImageProcessor;
import greendroid.image.ImageRequest;
import greendroid.util.GDUtils;

public class AsyncRecycleImageView extends AsyncImageView implements
		ImageRequest.ImageRequestCallback {

	/**
	 * These values of mImageSource pick which default field setDefaultImage applies; UNKNOWN makes
	 * it clear the image instead.
	 */
	private static final int IMAGE_SOURCE_UNKNOWN = -1;

	private static final int IMAGE_SOURCE_RESOURCE = 0;

	private static final int IMAGE_SOURCE_DRAWABLE = 1;

	private static final int IMAGE_SOURCE_BITMAP = 2;

	private static final String LOG_TAG = AsyncImageView.class.getSimpleName();

	/**
	 * Null whenever the placeholder is showing; setDefaultImage relies on that to know it may draw
	 * the default.
	 */
	private Bitmap mBitmap;
	/**
	 * Non-null exactly while a load is in flight, which is what isLoading and isLoaded test.
	 */
	private ImageRequest mRequest;
	private String mUrl;

	/**
	 * Passed to every new ImageRequest; stays null until setInDensity or setOptions is called.
	 */
	private BitmapFactory.Options mOptions;

	private int mDefaultResId;
	private Drawable mDefaultDrawable;
	private Bitmap mDefaultBitmap;
	private int mImageSource;
 
	private ImageProcessor mImageProcessor;
 
	private boolean mPaused;

	private OnImageViewLoadListener mOnImageViewLoadListener;

	public interface OnImageViewLoadListener {

		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

		void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap);
	}

	public AsyncRecycleImageView(Context context) {
		this(context, null);
	}

	public AsyncRecycleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncRecycleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Runs before the attributes are read, so mPaused is false when setUrl below may start a
		// load.
		initializeDefaultValues();
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AsyncImageView);

		Drawable defaultDrawable = array.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		if (defaultDrawable != null) {
			setDefaultImageDrawable(defaultDrawable);
		} else {
			setDefaultImageDrawable(context.getResources().getDrawable(
					com.ralnemex.xuancui.R.drawable.default_picture));
		}

		// -1 means the attribute was absent; any other value makes decoding scale from that
		// density to the screen density.
		int inDensity = array.getInt(R.styleable.AsyncImageView_inDensity, -1);
		if (inDensity != -1) {
			setInDensity(inDensity);
		}

		// May start a load at once, which is why the default image and density are set first.
		setUrl(array.getString(R.styleable.AsyncImageView_url));

		array.recycle();
	}

	private void initializeDefaultValues() {
		mImageSource = IMAGE_SOURCE_UNKNOWN;
		mPaused = false;
	}

	@Override
	public boolean isLoading() {
		return mRequest != null;
	}

	@Override
	public boolean isLoaded() {
		return mRequest == null && mBitmap != null;
	}

	@Override
	public void setPaused(boolean paused) {
		// Only a real change counts; unpausing calls reload, which does nothing if a request is
		// running or no URL is set.
		if (mPaused != paused) {
			mPaused = paused;

			if (!paused) {
				reload();
			}
		}
	}

	@Override
	public void setInDensity(int inDensity) {
		// Built lazily on first use; later calls only change inDensity, but setOptions can replace
		// the whole object, dropping these settings.
		if (mOptions == null) {
			mOptions = new BitmapFactory.Options();
			mOptions.inDither = true;
			mOptions.inScaled = true;
			mOptions.inTargetDensity = getContext().getResources()
					.getDisplayMetrics().densityDpi;
		}
		mOptions.inDensity = inDensity;
	}

	@Override
	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	@Override
	public void reload() {
		reload(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// A recycled bitmap cannot be drawn; load the image again instead
			if(mBitmap != null && mBitmap.isRecycled())
			{
				// Clearing mBitmap first makes setUrl treat even the same URL as new, so it
				// reloads and shows the placeholder meanwhile.
				mBitmap = null;
				setUrl(mUrl);
			}
			else
			{
				super.onDraw(canvas);
			}
		} catch (Throwable e) {
			// Any failure while drawing is logged instead of propagated.
			Log.e("IMAGEVIEW", Log.getStackTraceString(e));
		}
	}

	@Override
	public void reload(boolean force) {
		// Guards against duplicate requests: a second reload while one is running is a no-op.
		if (mRequest == null && mUrl != null) {
			mBitmap = null;
			// With force the cache is skipped, so the image is fetched again even when cached.
			if (!force) {
				mBitmap = GDUtils.getImageCache(getContext()).get(mUrl);
			}
			if ((mBitmap != null) && !mBitmap.isRecycled()) {
				setImageBitmap(mBitmap);
			} else {
				mBitmap = null;
				Log.i(LOG_TAG,
						"Cache miss. Starting to load the image at the given URL");
				setDefaultImage();
				// The listener hears about progress through this view's callback methods, which
				// clear mRequest when the request finishes.
				mRequest = new ImageRequest(mUrl, this, mImageProcessor,
						mOptions);
				mRequest.load(getContext());
			}
		}
	}

	@Override
	public void stopLoading() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		mOnImageViewLoadListener = listener;
	}

	@Override
	public void setUrl(String url) {
		// Skipped only when a usable bitmap is held and url equals the current one; for example
		// setUrl("a") after "a" has loaded does nothing, while null always resets. A pending load
		// for the same URL is cancelled and restarted.
		if (((mBitmap == null) || mBitmap.isRecycled())
				|| (url == null) || !url.equals(mUrl)) {
			// Cancelling first leaves mRequest null, so the reload below can start a fresh
			// request.
			stopLoading();
			String oldUrl = mUrl;
			mUrl = url;

			if (mBitmap != null) {
				// The old bitmap leaves the cache under its old URL before it is recycled.
				GDUtils.getImageCache(getContext()).remove(oldUrl);
				recycleBitmap();
				mBitmap = null;
			}

			// A blank or whitespace-only URL is handled like null and just shows the placeholder.
			if ((mUrl != null) && !mUrl.trim().equals("")) {
				if (!mPaused) {
					reload();
				} else {
					// While paused no request is made; a cache miss keeps the placeholder until
					// setPaused(false) triggers reload.
					mBitmap = GDUtils.getImageCache(getContext()).get(mUrl);
					if ((mBitmap != null) && !mBitmap.isRecycled()) {
						setImageBitmap(mBitmap);
					} else {
						setDefaultImage();
					}
				}
			} else {
				mBitmap = null;
				setDefaultImage();
			}
		}
	}

	//回收图片
	@Override
	public void recycleBitmap() {
		if (mBitmap != null) {
			try {
				Log.e("recycle", "image url:" + mUrl);
				// After this the bitmap cannot be drawn, which is the case onDraw checks for.
				mBitmap.recycle();
				System.gc();
			} catch (Exception ex) {
				Log.e("recycle", Log.getStackTraceString(ex));
			}
			mBitmap = null;
		}
	}

	@Override
	public int setUrlWithReturn(String url) {
		// Follows the same path as setUrl but returns 1 only when paused and the image came
		// straight from the cache; every other path returns 0, including a cache hit found by
		// reload.
		int isHaveImage = 0;
		if (((mBitmap == null) || mBitmap.isRecycled())
				|| (url == null) || !url.equals(mUrl)) {
			stopLoading();
			String oldUrl = mUrl;
			mUrl = url;

			if (mBitmap != null) {
				GDUtils.getImageCache(getContext()).remove(oldUrl);
				recycleBitmap();
				mBitmap = null;
			}

			if ((mUrl != null) && !mUrl.trim().equals("")) {
				if (!mPaused) {
					isHaveImage = 0;
					reload();
				} else {
					mBitmap = GDUtils.getImageCache(getContext()).get(mUrl);
					if ((mBitmap != null) && !mBitmap.isRecycled()) {
						isHaveImage = 1;
						setImageBitmap(mBitmap);
					} else {
						isHaveImage = 0;
						setDefaultImage();
					}
				}
			} else {
				isHaveImage = 0;
				mBitmap = null;
				setDefaultImage();
			}
		} else {
			isHaveImage = 0;
		}
		return isHaveImage;
	}

	@Override
	public void setDefaultImageBitmap(Bitmap bitmap) {
		// Each default setter records its kind, so the most recent call decides the placeholder.
		mImageSource = IMAGE_SOURCE_BITMAP;
		mDefaultBitmap = bitmap;
		setDefaultImage();
	}

	@Override
	public void setDefaultImageDrawable(Drawable drawable) {
		mImageSource = IMAGE_SOURCE_DRAWABLE;
		mDefaultDrawable = drawable;
		setDefaultImage();
	}

	@Override
	public void setDefaultImageResource(int resId) {
		mImageSource = IMAGE_SOURCE_RESOURCE;
		mDefaultResId = resId;
		setDefaultImage();
	}

	@Override
	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	private void setDefaultImage() {
		// The placeholder never covers a loaded bitmap, so changing the default after a load
		// leaves the image in place.
		if (mBitmap == null) {
			switch (mImageSource) {
			case IMAGE_SOURCE_BITMAP:
				setImageBitmap(mDefaultBitmap);
				break;
			case IMAGE_SOURCE_DRAWABLE:
				setImageDrawable(mDefaultDrawable);
				break;
			case IMAGE_SOURCE_RESOURCE:
				setImageResource(mDefaultResId);
				break;
			default:
				setImageDrawable(null);
				break;
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		AsyncRecycleImageView.SavedState ss = new AsyncRecycleImageView.SavedState(
				superState);
		// Only the URL is kept; the bitmap is looked up or downloaded again on restore.
		ss.url = mUrl;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state was produced by this class's onSaveInstanceState.
		AsyncRecycleImageView.SavedState ss = (AsyncRecycleImageView.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setUrl(ss.url);
	}

	/**
	 * Adds the URL to the view's base state; the Parcel constructor must read fields in the order
	 * writeToParcel writes them.
	 */
	static class SavedState extends View.BaseSavedState {
		String url;

		public static final Parcelable.Creator<AsyncRecycleImageView.SavedState> CREATOR = new Parcelable.Creator<AsyncRecycleImageView.SavedState>() {
			@Override
			public AsyncRecycleImageView.SavedState createFromParcel(Parcel in) {
				return new AsyncRecycleImageView.SavedState(in);
			}

			@Override
			public AsyncRecycleImageView.SavedState[] newArray(int size) {
				return new AsyncRecycleImageView.SavedState[size];
			}
		};

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			url = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(url);
		}
	}

	@Override
	public void onImageRequestStarted(ImageRequest request) {
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingStarted(this);
		}
	}

	@Override
	public void onImageRequestFailed(ImageRequest request, Throwable throwable) {
		// Clearing mRequest lets a later reload or setUrl start a new request.
		mRequest = null;
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingFailed(this, throwable);
		}
	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap image) {
		// Keeping the result in mBitmap means a later URL change recycles it; mRequest is cleared
		// only after the listener runs, so isLoading is still true inside onLoadingEnded.
		mBitmap = image;
		setImageBitmap(image);

		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingEnded(this, image);
		}

		mRequest = null;
	}

	@Override
	public void onImageRequestCancelled(ImageRequest request) {
		// Cancellation reaches the listener as a failure with a null throwable.
		mRequest = null;
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingFailed(this, null);
		}
	}
}
