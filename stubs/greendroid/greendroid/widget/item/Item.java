// Stand-in for GreenDroid's Item: one row of an ItemAdapter, which builds its own view.
package greendroid.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sybevo.android.greendroid.R;

import greendroid.widget.itemview.ItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Item {
	/** A disabled row takes no clicks. */
	public boolean enabled = true;
	private Object mTag;

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public abstract ItemView newView(Context context, ViewGroup parent);

	/**
	 * Inflates the layout, whose root is the item's view, without attaching it to parent.
	 */
	public static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
		return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	/**
	 * Reads the item's attributes from an XML definition.
	 */
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		TypedArray array = r.obtainAttributes(attrs, R.styleable.Item);
		enabled = array.getBoolean(R.styleable.Item_enabled, enabled);
		array.recycle();
	}
}
