// Stand-in for GreenDroid's GDTabActivity: a TabActivity whose layout holds an action bar above the
// tab host.
package greendroid.app;

import android.app.TabActivity;
import android.content.Intent;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public abstract class GDTabActivity extends TabActivity implements ActionBarHost.Client {
	private final ActionBarHost mHost = new ActionBarHost(this, ActionBar.Type.Normal);

	/**
	 * The layout holding the bar (gd_action_bar) and the @android:id/tabhost.
	 */
	public abstract int createLayout();

	public ActionBar getGDActionBar() {
		return mHost.getActionBar(createLayout());
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return getGDActionBar().addItem(type, itemId);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	/**
	 * A tab labelled with text whose content is the activity the intent starts.
	 */
	public void addTab(String tag, CharSequence label, Intent intent) {
		getGDActionBar();
		getTabHost().addTab(getTabHost().newTabSpec(tag).setIndicator(label).setContent(intent));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		getGDActionBar().setTitle(title);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mHost.onContentChanged();
	}
}
