package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnemex.xuancui.R;

import greendroid.widget.AsyncImageView;
import greendroid.widget.item.AsyncImageViewHeadItem;
import greendroid.widget.item.Item;

/**
 * Head row of the home list: the banner image and title of an AsyncImageViewHeadItem, inflated
 * from gd_asyncimage_head_item.
 */
public class AsyncImageViewHeadItemView extends LinearLayout implements ItemView {

	private TextView mTextView;
	private AsyncImageView mImageView;

	public AsyncImageViewHeadItemView(Context context) {
		this(context, null);
	}

	public AsyncImageViewHeadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		mTextView = (TextView) findViewById(R.id.gd_text);
		mImageView = (AsyncImageView) findViewById(R.id.image_view);
	}

	@Override
	public void setObject(Item object) {
		// Other item types are ignored, as in AsyncImageViewItemViewArrow.
		if (object instanceof AsyncImageViewHeadItem) {
			AsyncImageViewHeadItem head = (AsyncImageViewHeadItem) object;
			mTextView.setText(head.title);
			mImageView.setUrl(head.url);
			head.view = this;
			setTag(head.getTag());
		}
	}

}
