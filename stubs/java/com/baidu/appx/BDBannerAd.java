// Stand-in for the Baidu AppX banner (no ad network is reached): a view that shows a placeholder
// where the banner would be.
package com.baidu.appx;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BDBannerAd extends TextView {
	public BDBannerAd(Context context) {
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void destroy() {
		setVisibility(GONE);
	}
}
