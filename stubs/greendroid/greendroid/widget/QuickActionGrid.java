// Stand-in for GreenDroid's QuickActionGrid: the quick actions as a grid of icons with titles
// (gd_quick_action_grid, cells gd_quick_action_grid_item).
package greendroid.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sybevo.android.greendroid.R;

import java.util.List;

/**
 * Lists entries in a GridView whose adapter each populateQuickActions call replaces; a cell shows
 * its icon above its title, and tapping it reports the cell's position.
 */
public class QuickActionGrid extends QuickActionWidget {
	private final GridView mGrid;

	public QuickActionGrid(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.gd_quick_action_grid, null);
		mGrid = (GridView) content.findViewById(R.id.gdi_grid);
		mGrid.setOnItemClickListener((parent, view, position, id) -> onQuickActionClicked(position));
		setContentView(content);
	}

	@Override
	protected void populateQuickActions(final List<QuickAction> quickActions) {
		mGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return quickActions.size();
			}

			@Override
			public Object getItem(int position) {
				return quickActions.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) (convertView != null ? convertView : LayoutInflater.from(
						parent.getContext()).inflate(R.layout.gd_quick_action_grid_item, parent, false));
				QuickAction action = quickActions.get(position);
				cell.setText(action.mTitle);
				cell.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
				return cell;
			}
		});
	}
}
