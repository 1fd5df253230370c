// Stand-in for ShareSDK's entry point: no sharing service is reached, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void initSDK(Context context, String appKey) {
	}
}
