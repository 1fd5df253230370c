/*
 * Frees the bitmaps behind an ImageView: it takes the view's background and image, detaches both
 * from the view, then recycles each bitmap not yet recycled.
 */
package cn.torbedor.spb.gzyd.helps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ReleaseImageViewHelps {

	/**
	 * Detaches the view's background and image and recycles their bitmaps.
	 */
	public static void releaseImageViews(ImageView imageView) {
		Drawable background = imageView.getBackground();
		Drawable image = imageView.getDrawable();
		// Detaching before recycling keeps the view from drawing a recycled bitmap.
		imageView.setBackgroundDrawable(null);
		imageView.setImageDrawable(null);
		recycle(background);
		recycle(image);
	}

	private static void recycle(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		// Drops the drawable's callback so it no longer refers back to the view.
		drawable.setCallback(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Null or already recycled bitmaps are skipped; drawables that are not bitmaps only
			// lose their callback.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
