/*
 * Reads app facts from the package manager and build info: manifest meta-data, the installed
 * version name and the OS release.
 */
package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionHelps {

	/**
	 * The manifest's application meta-data value for key, or null when it has none.
	 */
	public static String getMeta(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key gives null, as does an unknown package below.
			if (info.metaData == null || !info.metaData.containsKey(key)) {
				return null;
			}
			// String.valueOf turns non-string meta-data, such as an integer, into text; a key
			// stored with a null value gives "null".
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The installed versionName. */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Unlike getMeta, a lookup failure here gives an empty string, not null.
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
