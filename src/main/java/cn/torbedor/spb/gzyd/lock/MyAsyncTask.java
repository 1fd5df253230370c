/*
 * Loads the bitmap for one URL off the UI thread and hands it to a listener. doInBackground looks
 * in the disk cache directory for a file named from the URL and decodes it if the file exists.
 * Otherwise it downloads the image with a GET, decodes it and saves it to the SD card private
 * cache. onPostExecute then passes any non-null bitmap, together with the URL, to the listener.
 */
package cn.torbedor.spb.gzyd.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.torbedor.spb.gzyd.helps.DownImagesHelps;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {

	public ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener downloadListener;
	public Context context;
	public String url;

	public MyAsyncTask(Context context,
			ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener downloadListener) {
		this.context = context;
		this.downloadListener = downloadListener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		// Stored in a field so onPostExecute, which receives only the bitmap, can report which URL
		// it belongs to.
		url = params[0];
		Bitmap bm = null;
		File ff = new File(DownImagesHelps.getDiskCacheDir(context),
				DownImagesHelps.getImageName(params[0]));
		// A cached file that exists but decodes to null is not downloaded again; the method falls
		// through to return null.
		if (ff.exists()) {
			bm = DownImagesHelps.decodeFile(ff);
			if (bm != null)
				return bm;
		} else {
			HttpURLConnection httpConn = null;
			try {
				String urlString = params[0];
				URL urlObj = new URL(urlString);
				httpConn = (HttpURLConnection) urlObj.openConnection();
				httpConn.setDoInput(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				InputStream is = null;
				// Any status other than 200 leaves bm null, so nothing is saved or returned.
				if (httpConn.getResponseCode() == 200) {
					is = httpConn.getInputStream();
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 2;
					 bm = BitmapFactory.decodeStream(is);
				}
				if (bm != null) {
					String imageName = DownImagesHelps.getImageName(urlString);
					ImageDownloadSDCardCacheHelper.SDCardHelper.getInstance().saveBitmapToSDCardPrivateCacheDir(bm,imageName , context);
					return bm; // 返回下载的bitmap对象
				} 
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return after saving, so the connection
				// is released whenever it was opened.
				if (httpConn != null) {
					httpConn.disconnect();
				}

			}
		}
		return null;

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Failures produce no callback; the listener hears only about bitmaps that loaded.
		if(downloadListener!=null&&result!=null){
			downloadListener.onImageDownload(result,url);
		}
	}

}
