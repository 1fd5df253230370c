package cn.torbedor.spb.gzyd.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

/**
 * The lock screen's built-in pages: each map's "bitmap" shown full screen. SuoPingActivity reads
 * "imagurl" and "advertTitle" from the same maps and recycles the bitmaps itself.
 */
public class TestPageAdapter_0 extends PagerAdapter {
	private final List<HashMap<String, Object>> list;
	private final Context context;

	public TestPageAdapter_0(List<HashMap<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap((Bitmap) list.get(position).get("bitmap"));
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
