// Stand-in for GreenDroid's LoaderActionBarItem: an action bar button that a spinner replaces while
// something loads.
package greendroid.widget;

import android.view.View;

import com.sybevo.android.greendroid.R;

public class LoaderActionBarItem extends ActionBarItem {

	LoaderActionBarItem(View itemView, int itemId) {
		super(itemView, itemId);
	}

	public void setLoading(boolean loading) {
		getButton().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		getItemView().findViewById(R.id.gd_action_bar_item_progress_bar).setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
