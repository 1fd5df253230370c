package cn.torbedor.spb.gzyd.helps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectedHelps {

	/**
	 * True when the active network is available; false without one, or without a context (a
	 * fragment's getActivity() after it was detached).
	 */
	public static boolean detect(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
