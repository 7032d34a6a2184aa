// Stand-in for GreenDroid's AsyncImageView: an ImageView that shows a default image and loads its URL
// through ImageRequest and the application's image cache.
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sybevo.android.greendroid.R;

import greendroid.image.ImageProcessor;
import greendroid.image.ImageRequest;
import greendroid.util.GDUtils;

public class AsyncImageView extends ImageView implements ImageRequest.ImageRequestCallback {

	public interface OnImageViewLoadListener {

		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

		void onLoadingEnded(AsyncImageView imageView, Bitmap image);
	}

	private String mUrl;
	private Bitmap mBitmap;
	private ImageRequest mRequest;
	private boolean mPaused;
	private Drawable mDefaultDrawable;
	private BitmapFactory.Options mOptions;
	private ImageProcessor mImageProcessor;
	private OnImageViewLoadListener mOnImageViewLoadListener;

	/**
	 * Inflated from a layout: reads defaultSrc (default_picture when absent), inDensity and url.
	 */
	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
		Drawable defaultDrawable = array.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		setDefaultImageDrawable(defaultDrawable != null ? defaultDrawable
				: context.getDrawable(R.drawable.default_picture));
		int inDensity = array.getInt(R.styleable.AsyncImageView_inDensity, -1);
		if (inDensity != -1) {
			setInDensity(inDensity);
		}
		setUrl(array.getString(R.styleable.AsyncImageView_url));
		array.recycle();
	}

	/**
	 * Reads no attributes, so that a subclass reads them itself.
	 */
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		mOnImageViewLoadListener = listener;
	}

	public boolean isLoading() {
		return mRequest != null;
	}

	public boolean isLoaded() {
		return mRequest == null && mBitmap != null;
	}

	/**
	 * While paused, only the image cache is asked; resuming loads what is missing.
	 */
	public void setPaused(boolean paused) {
		if (mPaused != paused) {
			mPaused = paused;
			if (!paused) {
				reload();
			}
		}
	}

	/**
	 * Images are decoded as drawn for this density and scaled to the screen's.
	 */
	public void setInDensity(int inDensity) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = inDensity;
		options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		setOptions(options);
	}

	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	public void setDefaultImageBitmap(Bitmap bitmap) {
		setDefaultImageDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	public void setDefaultImageResource(int resId) {
		setDefaultImageDrawable(getContext().getDrawable(resId));
	}

	/**
	 * Shown while no image is loaded.
	 */
	public void setDefaultImageDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
		if (mBitmap == null) {
			setImageDrawable(drawable);
		}
	}

	public void setUrl(String url) {
		setUrlWithReturn(url);
	}

	/**
	 * Returns 1 while the image is being loaded (the listener hears how that ends), 0 when the image
	 * or the default image shows already. A blank URL counts as none.
	 */
	public int setUrlWithReturn(String url) {
		if (url != null && url.trim().length() == 0) {
			url = null;
		}
		if (url == null || !url.equals(mUrl) || (mBitmap == null && mRequest == null)) {
			stopLoading();
			mUrl = url;
			mBitmap = null;
			setImageDrawable(mDefaultDrawable);
			reload();
		}
		return isLoading() ? 1 : 0;
	}

	public void reload() {
		reload(false);
	}

	/**
	 * Shows the cached image or, unless paused, starts loading it; force skips the cache. Nothing
	 * happens while a load is pending or without a URL.
	 */
	public void reload(boolean force) {
		if (mRequest == null && mUrl != null) {
			mBitmap = force ? null : GDUtils.getImageCache(getContext()).get(mUrl);
			if (mBitmap != null) {
				setImageBitmap(mBitmap);
			} else if (!mPaused) {
				setImageDrawable(mDefaultDrawable);
				mRequest = new ImageRequest(mUrl, this, mImageProcessor, mOptions);
				mRequest.load(getContext());
			}
		}
	}

	public void stopLoading() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	/**
	 * Frees the loaded bitmap and shows the default image.
	 */
	public void recycleBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			setImageDrawable(mDefaultDrawable);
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
		mRequest = null;
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingFailed(this, throwable);
		}
	}

	@Override
	public void onImageRequestEnded(ImageRequest request, Bitmap image) {
		mRequest = null;
		mBitmap = image;
		setImageBitmap(image);
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingEnded(this, image);
		}
	}

	/**
	 * A cancel reaches the listener as a failure without a throwable.
	 */
	@Override
	public void onImageRequestCancelled(ImageRequest request) {
		onImageRequestFailed(request, null);
	}
}
