// Stand-in for GreenDroid's SubtextItem: a row with a text and a smaller text below it.
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

public class SubtextItem extends Item {
	public String text;
	public String subtext;

	public SubtextItem(String text, String subtext) {
		this.text = text;
		this.subtext = subtext;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_subtext_item_view, parent);
	}
}
