// Stand-in for xUtils 2's BitmapUtils (not served by any registry here). Only ClearHelps makes one,
// and nothing loads images through it, so it keeps no cache.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		return this;
	}
}
