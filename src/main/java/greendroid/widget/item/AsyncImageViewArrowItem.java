/*
 * Holds an image URL and an optional title for one list row, and builds its view from the arrow
 * item layout through createCellFromXml. Inflating from XML adds nothing to the base Item. The
 * public view field is never assigned in this class.
 */
package greendroid.widget.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralnemex.xuancui.R;

import greendroid.widget.itemview.ItemView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncImageViewArrowItem extends Item {
	public String url;
	public String title;
	public ItemView view;

	public AsyncImageViewArrowItem(String url) {
		// The one-argument form leaves the title null.
		this(url, null);
	}

	public AsyncImageViewArrowItem(String url, String title) {
		this.url = url;
		this.title = title;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.gd_asyncimage_arrow_item,
				parent);
	}

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		super.inflate(r, parser, attrs);
	}
}
