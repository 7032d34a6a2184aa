// Stand-in for GreenDroid's ActionBarItem: one button of the action bar, with an icon per type.
package greendroid.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sybevo.android.greendroid.R;

public class ActionBarItem {

	public enum Type {
		Refresh, Search, Share, Star, List, Edit, Add, Export, Settings
	}

	/** The icon of each Type, in the order of its constants. */
	private static final int[] ICONS = { R.drawable.gd_action_bar_refresh, R.drawable.gd_action_bar_search,
			R.drawable.gd_action_bar_share, R.drawable.gd_action_bar_star, R.drawable.gd_action_bar_list,
			R.drawable.gd_action_bar_edit, R.drawable.gd_action_bar_add, R.drawable.gd_action_bar_export,
			R.drawable.gd_action_bar_settings };

	private final View mItemView;
	private final int mItemId;

	ActionBarItem(View itemView, int itemId) {
		mItemView = itemView;
		mItemId = itemId;
	}

	/**
	 * Refresh gives a LoaderActionBarItem (gd_action_bar_item_loader), the others a plain button
	 * (gd_action_bar_item_base).
	 */
	static ActionBarItem create(ViewGroup bar, Type type, int itemId) {
		boolean loader = type == Type.Refresh;
		View view = LayoutInflater.from(bar.getContext()).inflate(
				loader ? R.layout.gd_action_bar_item_loader : R.layout.gd_action_bar_item_base, bar, false);
		ActionBarItem item = loader ? new LoaderActionBarItem(view, itemId) : new ActionBarItem(view, itemId);
		return item.setDrawable(ICONS[type.ordinal()]);
	}

	public int getItemId() {
		return mItemId;
	}

	public View getItemView() {
		return mItemView;
	}

	ImageButton getButton() {
		return (ImageButton) mItemView.findViewById(R.id.gd_action_bar_item);
	}

	public ActionBarItem setDrawable(int drawableId) {
		getButton().setImageResource(drawableId);
		return this;
	}
}
