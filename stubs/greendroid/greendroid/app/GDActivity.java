// Stand-in for GreenDroid's GDActivity: an activity with an action bar above its content.
package greendroid.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity implements ActionBarHost.Client {
	private final ActionBarHost mHost;

	public GDActivity(ActionBar.Type actionBarType) {
		mHost = new ActionBarHost(this, actionBarType);
	}

	/**
	 * The bar in the content; without content set yet, gd_content_normal (bar over an empty frame)
	 * becomes the content. Named apart from Activity.getActionBar, the platform's own bar.
	 */
	public ActionBar getGDActionBar() {
		return mHost.getActionBar(R.layout.gd_content_normal);
	}

	/**
	 * Puts the layout below the bar, in place of what the frame held.
	 */
	public void setActionBarContentView(int layoutId) {
		getGDActionBar();
		ViewGroup content = (ViewGroup) findViewById(R.id.gd_action_bar_content_view);
		content.removeAllViews();
		getLayoutInflater().inflate(layoutId, content);
	}

	public ActionBarItem addActionBarItem(ActionBarItem.Type type, int itemId) {
		return getGDActionBar().addItem(type, itemId);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		return false;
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
