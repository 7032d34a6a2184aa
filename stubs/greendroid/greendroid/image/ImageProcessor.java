// Stand-in for GreenDroid's ImageProcessor: changes a loaded image before it is cached and shown.
package greendroid.image;

import android.graphics.Bitmap;

public interface ImageProcessor {
	Bitmap processImage(Bitmap bitmap);
}
