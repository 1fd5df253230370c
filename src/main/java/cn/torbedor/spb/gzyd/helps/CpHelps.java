package cn.torbedor.spb.gzyd.helps;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.appx.BDBannerAd;

public class CpHelps {

	/**
	 * Puts a banner ad into container and returns it. The current banner is kept while it still
	 * stands in this container; otherwise a new one replaces it, so a banner left over from a
	 * destroyed screen is never reused.
	 */
	public static BDBannerAd initCp(BDBannerAd current, RelativeLayout container, Activity activity) {
		if (current != null && current.getParent() == container && current.getVisibility() != BDBannerAd.GONE) {
			return current;
		}
		if (current != null && current.getParent() != null) {
			((ViewGroup) current.getParent()).removeView(current);
		}
		BDBannerAd banner = new BDBannerAd(activity);
		container.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		return banner;
	}
}
