// Stand-in for GreenDroid's ItemAdapter: a list adapter over Items, each row built by its item.
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
	/** Item classes numbered in the order they are first shown; rows are reused within a class. */
	private static final List<Class<?>> sItemClasses = new ArrayList<Class<?>>();
	private static final int VIEW_TYPE_COUNT = 10;

	private final Context mContext;
	private final List<Item> mItems;
	private boolean mNotifyOnChange = true;
	private View.OnClickListener mClickListener;

	/**
	 * The adapter works on the given list itself.
	 */
	public ItemAdapter(Context context, List<Item> items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * With false, add, insert, remove and clear leave notifyDataSetChanged to the caller.
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	/**
	 * Rows then take clicks themselves: the listener gets the row's view, whose tag is its item.
	 */
	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public void add(Item item) {
		mItems.add(item);
		changed();
	}

	public void insert(Item item, int index) {
		mItems.add(index, item);
		changed();
	}

	public void remove(Item item) {
		mItems.remove(item);
		changed();
	}

	public void clear() {
		mItems.clear();
		changed();
	}

	private void changed() {
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).enabled;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> itemClass = mItems.get(position).getClass();
		synchronized (sItemClasses) {
			if (!sItemClasses.contains(itemClass) && sItemClasses.size() < VIEW_TYPE_COUNT) {
				sItemClasses.add(itemClass);
			}
			int type = sItemClasses.indexOf(itemClass);
			return type >= 0 ? type : IGNORE_ITEM_VIEW_TYPE;
		}
	}

	/**
	 * The list hands back only a row built for an item of the same class.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = mItems.get(position);
		ItemView cell = (ItemView) convertView;
		if (cell == null) {
			cell = item.newView(mContext, parent);
			cell.prepareItemView();
		}
		cell.setObject(item);
		View view = (View) cell;
		if (mClickListener != null) {
			view.setTag(item);
			view.setOnClickListener(mClickListener);
		}
		return view;
	}
}
