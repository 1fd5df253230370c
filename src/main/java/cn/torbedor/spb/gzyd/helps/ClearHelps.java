/*
 * Keeps one static BitmapUtils, capped at 100 by 100 pixels by init; getUtils returns null until
 * init has run.
 */
package cn.torbedor.spb.gzyd.helps;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class ClearHelps {
	private static BitmapUtils utils;

	public static void init(Context context) {
		utils = new BitmapUtils(context);
		utils.configDefaultBitmapMaxSize(100, 100);
	}

	public static BitmapUtils getUtils() {
		return utils;
	}
}
