package cn.torbedor.spb.gzyd.helps;

import android.content.Context;

public class StatusBarHelps {

	/**
	 * The system status bar's height in pixels, or 25 dp where the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
