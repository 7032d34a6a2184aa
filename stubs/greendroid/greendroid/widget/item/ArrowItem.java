// Stand-in for the GreenDroid fork's ArrowItem: a row with a text and an image at its end, the list
// arrow unless drawableId says otherwise (0 for none). Its view is the app's ArrowItemView
// (gd_drawable_arrow_item).
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

public class ArrowItem extends Item {
	public String text;
	public int drawableId = R.drawable.listarrow;

	public ArrowItem(String text) {
		this.text = text;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_drawable_arrow_item, parent);
	}
}
