// Stand-in for GreenDroid's QuickActionWidget: a popup of quick actions shown under an anchor view;
// a tap on an entry dismisses it and reports the entry's position.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xF0303030));
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		populateQuickActions(mQuickActions);
		showAsDropDown(anchor);
	}

	/**
	 * Fills the popup's content with the entries, in the order they were added.
	 */
	protected abstract void populateQuickActions(List<QuickAction> quickActions);

	protected void onQuickActionClicked(int position) {
		dismiss();
		if (mListener != null) {
			mListener.onQuickActionClicked(this, position);
		}
	}
}
