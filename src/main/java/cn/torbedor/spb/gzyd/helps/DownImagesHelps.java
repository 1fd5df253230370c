package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

/**
 * Where downloaded advert images are cached. ImageDownloadSDCardCacheHelper.SDCardHelper writes
 * into the same folder under the same names.
 */
public class DownImagesHelps {

	/** The app's external cache folder when storage is mounted, else its internal one. */
	public static File getDiskCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		return dir != null ? dir : context.getCacheDir();
	}

	/** The cache file name of an image url: the MD5 of the url, the same in every process. */
	public static String getImageName(String url) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return String.valueOf(String.valueOf(url).hashCode());
		}
	}

	/** A new bitmap from the file, or null when it cannot be decoded. */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
