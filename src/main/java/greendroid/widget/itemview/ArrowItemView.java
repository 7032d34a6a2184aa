/*
 * Shows a row with a text label and an optional image beside it, filled from an ArrowItem.
 * prepareItemView must run before either setObject, because it looks up the two child views that
 * both write to; setObject(Item) casts the item and passes its text and drawable id on.
 */
package greendroid.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnemex.xuancui.R;

import greendroid.widget.item.ArrowItem;
import greendroid.widget.item.Item;

public class ArrowItemView extends RelativeLayout implements ItemView {

    private TextView mTextView;
    private ImageView mImageView;

    public ArrowItemView(Context context) {
        this(context, null);
    }

    public ArrowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        mTextView = (TextView) findViewById(R.id.gd_text);
        mImageView = (ImageView) findViewById(R.id.gd_drawable);
    }

    public void setObject(String object, int drawable){
        mTextView.setText(object);
        // A drawable id of 0 means no image, so the view is set to GONE and takes no space in the
        // row.
        if(drawable == 0){
            mImageView.setVisibility(GONE);
        }else{
            mImageView.setVisibility(VISIBLE);
            mImageView.setImageResource(drawable);
        }
    }

    @Override
    public void setObject(Item object) {
        ArrowItem item = (ArrowItem) object;
        setObject(item.text, item.drawableId);
        setTag(item.getTag());
    }

}
