// Stand-in for GreenDroid's ItemView: the view of an Item's row.
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {

	/**
	 * Looks up the child views; called once, after inflating.
	 */
	void prepareItemView();

	/**
	 * Shows the item.
	 */
	void setObject(Item item);
}
