/*
 * Shows a task page by posting signed user and task ids to a URL built from the extras, inside a
 * WebView. Onward files such as downloads go to an external viewer. A share button sends the
 * current share URL together with a bundled image, which is first written to storage. Both the
 * exit button and the Back key replace this screen with DetailsActivity, passing TYPE 6.
 */
package cn.torbedor.spb.gzyd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.CpHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.WebViewHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;
import cn.torbedor.spb.gzyd.view.ProgressBar;

import com.baidu.appx.BDBannerAd;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

/**
 * Loads a task page in a WebView with signed POST data and offers sharing; leaving with Back
 * returns to DetailsActivity.
 */
@SuppressLint("CutPasteId")
public class WebTwoActivity extends Activity {
	MyApplication application;
	private ProgressBar progressBar;
	private ImageView ivfail;
	private WebView myWebView = null;
	private ImageButton imageButton;
	private ImageButton fenxiang;
	private Bundle bundle;
	/**
	 * The share URL; it holds the literal "null" until the share button copies the value from the
	 * application.
	 */
	private String duri = "null";
	private boolean ff = false;
	private RelativeLayout appxBannerContainer;
	private BDBannerAd bannerAdView = null;
	SharedPreferences shareuser;
	private String urlss = null;

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_webtwo);

		application = MyApplication.getInstance();
		// Registers this screen with the application object before any views are set up.
		application.addAwardActivity(this);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		shareuser = UserPrefsHelps.getPrefs(this);
		// initView must run before initCp, which needs appxBannerContainer. initImagePath must run
		// before any share reads TEST_IMAGE.
		initView();
		bannerAdView = CpHelps.initCp(bannerAdView, appxBannerContainer, this);
		initImagePath();
		useOpenThreadafter();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.webtwo_progressbar);
		myWebView = (WebView) findViewById(R.id.webtwo_webview);
		appxBannerContainer = (RelativeLayout) findViewById(R.id.appx_banner_container);
		myWebView.setDownloadListener(new MyWebViewDownLoadListener());
		imageButton = (ImageButton) findViewById(R.id.webtwo_tuichu);
		fenxiang = (ImageButton) findViewById(R.id.webtwo_imagebutton);
		// For the invite-code task the share button is hidden.
		if ("填写邀请码".equals(bundle.getString("content"))) {
			fenxiang.setVisibility(View.GONE);
		}
		ivfail = (ImageView) findViewById(R.id.webtwo_failimag);
		imageButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exits to DetailsActivity with TYPE 6, finishing this screen first, the same as
				// the Back key does.
				Intent intent = new Intent();
				intent.setClass(WebTwoActivity.this, DetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("TYPE", 6);
				intent.putExtras(bundle);
				finish();
				startActivity(intent);
			}
		});
		fenxiang.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				duri = application.getUrlfen();
				showShare();
			}
		});
	}

	/**
	 * 无网络时显示失败图片，否则加载网页
	 */
	public void useOpenThreadafter() {
		// When offline, the failure image is shown and no request is made.
		if (!NetworkConnectedHelps.detect(this)) {
			ivfail.setVisibility(View.VISIBLE);
		} else {
			openThread();
		}
	}

	public void openThread() {
		Map<String, String> paramValues = new HashMap<String, String>();
		// userId comes from preferences (the literal "null" if missing), while version is fixed at
		// "1.0", unlike the other page, which reads it from extras.
		paramValues.put("userId", shareuser.getString("userId", "null"));
		paramValues.put("taskId", bundle.getString("id"));
		paramValues.put("version", "1.0");
		String sign = SignUtils.sign(paramValues,
				shareuser.getString("token", "null"));
		paramValues.put("sign", sign);

		// The page URL is the host plus a slash and the taskUrl extra; for example, taskUrl
		// "task/a.html" gives urlhost + "/task/a.html".
		urlss = SaveUtil.urlhost + "/" + bundle.getString("taskUrl");
		String postDate = "jsondata=" + new Gson().toJson(paramValues);
		WebViewHelps.showWeb_to(application, this, progressBar, myWebView,
				urlss, postDate);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back leaves the page; other keys, such as volume, keep it.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back never walks the WebView history here; it always leaves for DetailsActivity.
		Intent intent = new Intent();
		intent.setClass(this, DetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 6);
		intent.putExtras(bundle);
		finish();
		startActivity(intent);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		myWebView.setVisibility(View.GONE);
		if (myWebView != null) {
			try {
				myWebView.destroy();
			} catch (Exception e) {
				myWebView.clearView();
			}
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (urlss != null) {
			urlss = null;
		}
		super.onDestroy();
	}

	/**
	 * 一键分享
	 */
	@SuppressWarnings("deprecation")
	private void showShare() {
		ShareSDK.initSDK(this);
		UIHandler.prepare();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("分享");
		oks.setTitleUrl(duri);
		oks.setText(bundle.getString("content"));
		oks.setImagePath(TEST_IMAGE);
		oks.setUrl(duri);
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(duri);
		oks.show(this);
	}

	/**
	 * Static and shared by every instance; it is set by initImagePath and is null when that setup
	 * failed, in which case the share carries no image path.
	 */
	public static String TEST_IMAGE;

	private void initImagePath() {
		try {
			// External storage is used when it is mounted and present; otherwise the app's private
			// files directory is used.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/pic.png";
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ "/pic.png";
			}
			File file = new File(TEST_IMAGE);
			// The bundled picture is written as a PNG only when the file does not exist yet; later
			// runs reuse the file as it is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to whatever app handles ACTION_VIEW for it, such as a
			// browser, instead of being fetched here.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
