/*
 * Supplies a ViewPager with one full-size ImageView per advert entity, filling each page from a
 * cached image file or a fallback drawable. Pages are built on demand in instantiateItem, which
 * picks the image source from the application's download flag and whether a file named from the
 * entity's screen URL exists in the disk cache directory; destroyItem detaches pages, and addAll
 * replaces the list in place.
 */
package cn.torbedor.spb.gzyd.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertScreenEntity;
import cn.torbedor.spb.gzyd.helps.DownImagesHelps;
import cn.torbedor.spb.gzyd.helps.DownResImages;
import cn.torbedor.spb.gzyd.helps.MyApplication;

import java.io.File;
import java.util.List;

public class TestPagerAdapter extends PagerAdapter {
	private List<AdvertScreenEntity> adverts;
	private Context context;
	private MyApplication application;

	public TestPagerAdapter(Context context, List<AdvertScreenEntity> adverts,MyApplication application) {
		this.adverts = adverts;
		this.context = context;
		this.application = application;
	}

	@Override
	public int getCount() {
		return adverts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its ImageView itself, so a plain identity check matches a page
		// to its view.
		return view == object;
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		AdvertScreenEntity entity = adverts.get(position);

		// When the flag equals "0", the cache is not consulted and the fallback drawable is shown.
		if (!application.getIamgedown().equals("0")) {
			File file = DownImagesHelps.getDiskCacheDir(context);

			File mfile = new File(file, DownImagesHelps.getImageName(entity.getScreenUrl()));
			if (mfile.exists()) {
				iv.setImageBitmap(DownImagesHelps.decodeFile(mfile));
			} else {
				iv.setImageBitmap((DownResImages.readBitMap_0(context,R.drawable.imagefail)));
			}
		} else {
			iv.setImageBitmap((DownResImages.readBitMap_0(context,R.drawable.imagefail)));
		}

		ViewParent parentView = iv.getParent();
		if ( parentView!= null) {
			ViewGroup parent = (ViewGroup) parentView;
			parent.removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Clears and refills the list passed to the constructor, so the caller's list changes too;
	 * notifyDataSetChanged makes the pager re-read getCount.
	 */
	public void addAll(List<AdvertScreenEntity> list) {
		adverts.clear();
		adverts.addAll(list);
		this.notifyDataSetChanged();
	}
}
