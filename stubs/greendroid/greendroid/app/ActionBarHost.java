// Stand-in helper for GreenDroid's activities: finds the action bar (id gd_action_bar) in whatever
// content the activity sets and routes the bar's clicks to the activity.
package greendroid.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

final class ActionBarHost implements ActionBar.OnActionBarListener {

	/**
	 * What GDActivity, GDListActivity and GDTabActivity have in common.
	 */
	interface Client {
		boolean onHandleActionBarItemClick(ActionBarItem item, int position);
	}

	private final Activity mActivity;
	private final ActionBar.Type mType;
	private boolean mContentSet;
	private ActionBar mActionBar;

	ActionBarHost(Activity activity, ActionBar.Type type) {
		mActivity = activity;
		mType = type;
	}

	/**
	 * The bar of the content set; the given layout becomes the content when none was set yet.
	 */
	ActionBar getActionBar(int defaultLayout) {
		if (!mContentSet) {
			mActivity.setContentView(defaultLayout);
		}
		return mActionBar;
	}

	/**
	 * Called from the activity's onContentChanged, after every setContentView.
	 */
	void onContentChanged() {
		mContentSet = true;
		mActionBar = (ActionBar) mActivity.findViewById(R.id.gd_action_bar);
		if (mActionBar != null) {
			mActionBar.setOnActionBarListener(this);
			if (mType == ActionBar.Type.Empty) {
				mActionBar.getHomeButtonView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Items go to the activity's handler; the home button (-1) leads to the application's home
	 * activity.
	 */
	@Override
	public void onActionBarItemClicked(int position) {
		if (position >= 0) {
			((Client) mActivity).onHandleActionBarItemClick(mActionBar.getItem(position), position);
			return;
		}
		Class<?> home = ((GDApplication) mActivity.getApplication()).getHomeActivityClass();
		if (home != null && !home.equals(mActivity.getClass())) {
			mActivity.startActivity(new Intent(mActivity, home).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
}
