// Stand-in for GreenDroid's SubtextItemView: the texts of a SubtextItem (gd_text over gd_subtext).
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import greendroid.widget.item.Item;
import greendroid.widget.item.SubtextItem;

/**
 * prepareItemView must run before setObject, which casts to SubtextItem and fills both child
 * texts.
 */
public class SubtextItemView extends LinearLayout implements ItemView {
	private TextView mTextView;
	private TextView mSubtextView;

	public SubtextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
		mTextView = (TextView) findViewById(R.id.gd_text);
		mSubtextView = (TextView) findViewById(R.id.gd_subtext);
	}

	@Override
	public void setObject(Item object) {
		SubtextItem item = (SubtextItem) object;
		mTextView.setText(item.text);
		mSubtextView.setText(item.subtext);
	}
}
