package greendroid.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.ralnemex.xuancui.AppTestCase;
import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The page image of ImageViewFlowActivity (job 13). */
public class AsyncRecycleImageViewTest extends AppTestCase {

	/** A layout's inDensity applies to the load its url starts: a 320 dpi image 320 pixels wide shows 160 wide on this 160 dpi screen. */
	@Test
	public void layoutDensityScalesFirstLoad() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncRecycleImageView view = new AsyncRecycleImageView(a, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.url, Constants.websiteUrl + "/book/102/top.png").addAttribute(R.attr.inDensity, "320").build());
		waitUntil(view::isLoaded);
		assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
