/*
 * Shows a row with a title and an image loaded from a URL, filled from an AsyncImageViewArrowItem.
 * prepareItemView must run first to find the child views that setObject writes to.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnemex.xuancui.R;

import greendroid.widget.AsyncImageView;
import greendroid.widget.item.AsyncImageViewArrowItem;
import greendroid.widget.item.Item;

public class AsyncImageViewItemViewArrow extends LinearLayout implements ItemView {

	private TextView mTextView;
	private AsyncImageView mImageView; 

	public AsyncImageViewItemViewArrow(Context context) {
		this(context, null);
	}

	public AsyncImageViewItemViewArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		mTextView = (TextView) findViewById(R.id.gd_text);
		mImageView = (AsyncImageView) findViewById(R.id.image_view);
	}

	@Override
	public void setObject(Item object) {
		// Any other item type is ignored, which leaves the previous text, image and tag in place.
		if(object instanceof AsyncImageViewArrowItem){
			AsyncImageViewArrowItem item = (AsyncImageViewArrowItem)object;
			mTextView.setText(item.title);
			mImageView.setUrl(item.url);
			// The item keeps a reference back to the view now showing it.
			item.view = this;
			setTag(item.getTag());
		}
		
	}

}
