/*
 * Feeds a ViewPager of banner images. instantiateItem builds an ImageView per page, starts a
 * MyAsyncTask for the banner URL and sets the bitmap in its callback. It then adds the view to the
 * container and returns it as the page key, which isViewFromObject and destroyItem depend on.
 * Tapping a page opens WebActivity with the banner's advert data plus the user id and version
 * given to the constructor.
 */
package cn.torbedor.spb.gzyd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.torbedor.spb.gzyd.activity.WebActivity;
import cn.torbedor.spb.gzyd.entity.AdvertMarqueeEntity;
import cn.torbedor.spb.gzyd.lock.ImageDownloadSDCardCacheHelper;
import cn.torbedor.spb.gzyd.lock.MyAsyncTask;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	

	private ArrayList<AdvertMarqueeEntity> mImageViewList = null;
	private Context cotext;
	private String userid;
	private String version;

	/**
	 * The userId argument is stored as userid and sent as "userId" when a page is tapped.
	 */
	public ViewPagerAdapter(Context context,
			String userId,String version) {
		this.cotext = context;
		this.userid=userId;
		this.version=version;
		
	}

	// 更新数据
	public void setDeviceList(ArrayList<AdvertMarqueeEntity> updata) {
		if (updata != null) {
			// clone copies the list but shares the AdvertMarqueeEntity objects with the caller.
			this.mImageViewList = (ArrayList<AdvertMarqueeEntity>) updata
					.clone();

			this.notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据
	 */
	public void clearDeviceList() {
		if (mImageViewList != null) {
			mImageViewList.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImageViewList == null ? 0 : mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the key, so an identity check matches
		// each page to its view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		final ImageView iv = new ImageView(cotext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The download runs asynchronously; the page stays blank until the listener sets the
		// bitmap.
		MyAsyncTask downloadSDCardCacheAsyncTask = new MyAsyncTask(
				cotext, new ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener() {
					@Override
					public void onImageDownload(Bitmap bitmap, String imgUrl) {
						iv.setImageBitmap(bitmap);

					}
				});
		downloadSDCardCacheAsyncTask
		.execute(new String[] { mImageViewList.get(position).getBnnerUrl() });

		// Each page view's id equals its position in the list.
		iv.setId(position);
		container.addView(iv);
		// Only the position is captured. The click reads mImageViewList at tap time, so it uses
		// whatever entry is at that index then.
		final int p = position;
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(cotext,WebActivity.class);
				AdvertMarqueeEntity advertMarquee = mImageViewList.get(p);
				Bundle bundle=new Bundle();
				bundle.putString("TYPE", "1");		
				bundle.putString("ss", "1");
				bundle.putString("userId", userid);
				bundle.putString("advertId", advertMarquee.getAdvertId());
				bundle.putString("advertTitle", advertMarquee.getAdvertTitle());
				bundle.putString("advertType", "1");			//滚动广告
				bundle.putString("version", version);
				bundle.putString("screenUrl", advertMarquee.getBnnerUrl());
				intent.putExtras(bundle);
				cotext.startActivity(intent);
			}
		});
		
		return iv;

		

	}
}
