// Stand-in for the ViewFlow widget: a horizontal pager over an Adapter that holds the current page and its neighbours and moves one page a swipe.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.LinkedList;

/**
 * Pages are laid side by side, page i at i widths, and the view scrolls to the current one. A drag scrolls with
 * the finger; a fling, or a drag past half a width, moves one page and reports onSwitched. A move past the
 * first or last page springs back and reports onEndOrFirst (true at the last page, false at the first).
 */
public class ViewFlow extends ViewGroup {
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);

		void onEndOrFirst(boolean endOrFirst);
	}

	private Adapter mAdapter;
	private ViewSwitchListener mListener;
	/** The current page and one neighbour on each side, in page order; mFirst is the position of the first. */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mFirst;
	private int mCurrent;
	private boolean mDragging;
	private boolean mFlung;
	private final GestureDetector mGestures;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mDragging || Math.abs(dx) > Math.abs(dy)) {
					mDragging = true;
					scrollBy((int) dx, 0);
				}
				return mDragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (mDragging && Math.abs(vx) > Math.abs(vy)) {
					mFlung = true;
					move(vx < 0 ? 1 : -1);
				}
				return mFlung;
			}
		});
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		mLoadedViews.clear();
		removeAllViews();
		setSelection(initialPosition);
	}

	public LinkedList<View> getmLoadedViews() {
		return mLoadedViews;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	/** Shows the page at {@code position}, keeping loaded views still in range and reusing the others. */
	public void setSelection(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		position = Math.max(0, Math.min(position, count - 1));
		int first = Math.max(0, position - 1), last = Math.min(count - 1, position + 1);
		LinkedList<View> old = new LinkedList<View>(mLoadedViews);
		View[] kept = new View[last - first + 1];
		for (int i = first; i <= last; i++) {
			if (i - mFirst >= 0 && i - mFirst < old.size()) {
				kept[i - first] = old.set(i - mFirst, null);
			}
		}
		old.removeIf(v -> v == null);
		removeAllViews();
		mLoadedViews.clear();
		for (int i = first; i <= last; i++) {
			View v = kept[i - first] != null ? kept[i - first] : mAdapter.getView(i, old.poll(), this);
			mLoadedViews.add(v);
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mFirst = first;
		mCurrent = position;
		scrollTo(mCurrent * getWidth(), 0);
	}

	private void move(int by) {
		int target = mCurrent + by;
		if (by == 0) {
			scrollTo(mCurrent * getWidth(), 0);
		} else if (target < 0 || target >= mAdapter.getCount()) {
			scrollTo(mCurrent * getWidth(), 0);
			if (mListener != null) {
				mListener.onEndOrFirst(target > 0);
			}
		} else {
			setSelection(target);
			if (mListener != null) {
				mListener.onSwitched(mLoadedViews.get(mCurrent - mFirst), mCurrent);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAdapter != null && mAdapter.getCount() > 0) {
			mGestures.onTouchEvent(ev);
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (mDragging && !mFlung) {
					int offset = getScrollX() - mCurrent * getWidth();
					move(offset > getWidth() / 2 ? 1 : offset < -getWidth() / 2 ? -1 : 0);
				}
				mDragging = mFlung = false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (View v : mLoadedViews) {
			v.measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, i = mFirst;
		for (View v : mLoadedViews) {
			v.layout(i * w, 0, (i + 1) * w, b - t);
			i++;
		}
		if (!mDragging) {
			scrollTo(mCurrent * w, 0);
		}
	}
}
