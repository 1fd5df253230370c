package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bundled images into new bitmaps that the caller owns and recycles.
 */
public class DownResImages {

	/** Decodes a drawable resource as RGB_565, which takes half the memory of ARGB_8888. */
	public static Bitmap readBitMap_0(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** Decodes a resource subsampled by the largest power of two that keeps it at least reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opt);
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= reqWidth && opt.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opt.inSampleSize = sample;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opt);
	}
}
