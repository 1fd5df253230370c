/*
 * Supplies a ViewPager with full-bleed image pages, one per PictureListEntity, each downloaded in
 * the background by MyAsyncTask. Tapping a page opens WebActivity with the ad's id and picture URL
 * plus the user id and version given to the constructor. setDeviceList and clearDeviceList replace
 * or empty a shallow copy of the list and notify the pager.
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
import cn.torbedor.spb.gzyd.entity.PictureListEntity;
import cn.torbedor.spb.gzyd.lock.ImageDownloadSDCardCacheHelper;
import cn.torbedor.spb.gzyd.lock.MyAsyncTask;

import java.util.ArrayList;

public class LikeViewPageAdapter extends PagerAdapter {

	private Context cotext;
	/**
	 * Null until the first non-null setDeviceList, so getCount reports 0 until then.
	 */
	private ArrayList<PictureListEntity> mImageViewList;
	private String userid;
	private String version;
	
	public LikeViewPageAdapter(Context cotext,String userid,String version) {
		super();
		this.cotext = cotext;
		this.userid=userid;
		this.version=version;
	}
	
	public void setDeviceList(ArrayList<PictureListEntity> list){
		if(list!=null){
			this.mImageViewList = (ArrayList<PictureListEntity>) list.clone();
			this.notifyDataSetChanged();
		}
	}
	public void clearDeviceList() {
		if (this.mImageViewList != null) {
			this.mImageViewList.clear();
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		
		return mImageViewList==null?0:mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;

	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		//这里销毁的是容器里的item
		((ViewPager)container).removeView((View)object);

	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		//初始化ImangaView

	
		final ImageView iv=new ImageView(cotext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		MyAsyncTask my = new MyAsyncTask(cotext, new ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener() {
			@Override
			public void onImageDownload(Bitmap bitmap, String imgUrl) {
				iv.setImageBitmap(bitmap);//把下载好的图片格式化并显示图片
			}
		});
		// The page stays blank until the download listener delivers a bitmap.
		my.execute(mImageViewList.get(position).getPictureUrl());
		
		// Uses the page position as the view id, so a page's ImageView can be found in the
		// container by its index.
		iv.setId(position);
	    container.addView(iv);
	    // The entity is looked up at click time; TYPE, ss, advertType and advertTitle are fixed
	    // values, and screenUrl reuses the same picture URL the page displays.
	    iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(cotext, WebActivity.class);
				   PictureListEntity p=mImageViewList.get(position);
				   Bundle bundle=new Bundle();
				   bundle.putString("TYPE", "1");
				   bundle.putString("ss", "1");
				   bundle.putString("userId", userid);
				   bundle.putString("advertId", p.getAdvertId());
				   bundle.putString("advertTitle", "图片广告");
				   bundle.putString("screenUrl", p.getPictureUrl());
				   bundle.putString("advertType", "0");
				   bundle.putString("version", version);
				   intent.putExtras(bundle);
				   cotext.startActivity(intent);
			}
		});
	 
	    return iv;
	}
}
