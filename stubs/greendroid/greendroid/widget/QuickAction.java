// Stand-in for GreenDroid's QuickAction: the icon and title of one entry of a QuickActionWidget.
package greendroid.widget;

import android.graphics.drawable.Drawable;

public class QuickAction {
	final Drawable mDrawable;
	final CharSequence mTitle;

	public QuickAction(Drawable drawable, CharSequence title) {
		mDrawable = drawable;
		mTitle = title;
	}
}
