// Stand-in for GreenDroid's ActionBar: a bar with a home button, a title and item buttons that report
// their clicks by position (-1 for the home button).
package greendroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

	public enum Type {
		/** Home button, title and items. */
		Normal,
		/** Title and items, no home button. */
		Empty
	}

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private final ImageButton mHomeButton;
	private final TextView mTitleView;
	private final List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();
	private OnActionBarListener mListener;

	/**
	 * Inflated from a layout. Its children come from gd_action_bar_normal; an optional title
	 * attribute gives the first title.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.action_bar_background);
		}
		LayoutInflater.from(context).inflate(R.layout.gd_action_bar_normal, this);
		mHomeButton = (ImageButton) findViewById(R.id.gd_action_bar_home_item);
		mHomeButton.setOnClickListener(v -> onItemClicked(-1));
		mTitleView = (TextView) findViewById(R.id.gd_action_bar_title);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
		mTitleView.setText(array.getString(R.styleable.ActionBar_title));
		array.recycle();
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public ImageButton getHomeButtonView() {
		return mHomeButton;
	}

	/**
	 * Appends a button of the given type; its position is the order of adding.
	 */
	public ActionBarItem addItem(ActionBarItem.Type type, int itemId) {
		final ActionBarItem item = ActionBarItem.create(this, type, itemId);
		mItems.add(item);
		addView(item.getItemView());
		item.getButton().setOnClickListener(v -> onItemClicked(mItems.indexOf(item)));
		return item;
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	private void onItemClicked(int position) {
		if (mListener != null) {
			mListener.onActionBarItemClicked(position);
		}
	}
}
