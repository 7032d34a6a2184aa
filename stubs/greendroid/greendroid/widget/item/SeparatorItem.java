// Stand-in for GreenDroid's SeparatorItem: a heading row that takes no clicks.
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

public class SeparatorItem extends Item {
	public String text;

	public SeparatorItem(String text) {
		this.text = text;
		enabled = false;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_separator_item_view, parent);
	}
}
