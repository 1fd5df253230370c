/*
 * Builds two Universal Image Loader display-option sets. getOptions caches in memory and on disk,
 * shows one drawable while loading and for empty or failed URIs, decodes as RGB_565 and waits 100
 * ms before loading. getOptions_0 caches only on disk.
 */
package cn.torbedor.spb.gzyd.helps;

import android.graphics.Bitmap;

import cn.torbedor.spb.gzyd.adwardlock.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 
 * UIL的ImageLoader
 * 
 */
public class ImLoaderHelps {
	/**
	 * 自定义配置getroptions
	 * 
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.feail2)
				.showImageForEmptyUri(R.drawable.feail2)
				.showImageOnFail(R.drawable.feail2).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		return options;
	}
	/**
	 * 禁用内存缓存
	 */
	public static DisplayImageOptions getOptions_0(){
		// No stub, empty-URI or failure drawable is set here, unlike getOptions.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		return options;
		
	}
}
