// Stand-in for GreenDroid's GDListActivity: a ListActivity with an action bar above its list.
package greendroid.app;

import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDListActivity extends ListActivity implements ActionBarHost.Client {
	private final ActionBarHost mHost;

	public GDListActivity(ActionBar.Type actionBarType) {
		mHost = new ActionBarHost(this, actionBarType);
	}

	/**
	 * Without content set yet, gd_list_content_normal (bar over @android:id/list) becomes the
	 * content. A layout given to setContentView holds both itself.
	 */
	public ActionBar getGDActionBar() {
		return mHost.getActionBar(R.layout.gd_list_content_normal);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return getGDActionBar().addItem(type, itemId);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
	}

	@Override
	public ListView getListView() {
		getGDActionBar();
		return super.getListView();
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		getGDActionBar();
		super.setListAdapter(adapter);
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
