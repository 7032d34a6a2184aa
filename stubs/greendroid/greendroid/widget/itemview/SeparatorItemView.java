// Stand-in for GreenDroid's SeparatorItemView: the text of a SeparatorItem.
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.SeparatorItem;

/**
 * Shows a SeparatorItem's text; nothing to prepare.
 */
public class SeparatorItemView extends TextView implements ItemView {

	public SeparatorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void prepareItemView() {
	}

	@Override
	public void setObject(Item object) {
		setText(((SeparatorItem) object).text);
	}
}
