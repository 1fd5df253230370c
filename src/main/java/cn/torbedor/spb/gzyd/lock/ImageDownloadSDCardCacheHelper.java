package cn.torbedor.spb.gzyd.lock;

import android.content.Context;
import android.graphics.Bitmap;

import cn.torbedor.spb.gzyd.helps.DownImagesHelps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The advert image cache: MyAsyncTask downloads, SDCardHelper keeps the file where
 * DownImagesHelps looks for it, and the listener hears of each image that arrived.
 */
public class ImageDownloadSDCardCacheHelper {

	public interface OnImageDownloadSDCardCacheListener {
		void onImageDownload(Bitmap bitmap, String imgUrl);
	}

	public static class SDCardHelper {
		private static final SDCardHelper INSTANCE = new SDCardHelper();

		public static SDCardHelper getInstance() {
			return INSTANCE;
		}

		/**
		 * Writes the bitmap as PNG to fileName in DownImagesHelps.getDiskCacheDir; false when
		 * that fails.
		 */
		public boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bitmap, String fileName, Context context) {
			File dir = DownImagesHelps.getDiskCacheDir(context);
			dir.mkdirs();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(dir, fileName));
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
