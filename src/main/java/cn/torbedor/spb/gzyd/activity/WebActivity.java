/*
 * Shows a web page in a WebView for a task and adds a red-packet reward flow on top of it.
 * onCreate picks a branch from the intent extras. With TYPE "1" it loads the task detail page and
 * asks the server for a red packet on a worker thread; otherwise, when ss is "0", it prepares a
 * local share image and loads a page under the host URL. Worker threads report back only through
 * the main-thread handler using message codes: 288 schedules code 1 after the browse time, code 1
 * reveals the red-packet button, the button's click runs openThread_3, and its code 289 opens the
 * reward popup. The bundle, raEntity and openEntity fields carry data between these steps, so the
 * raffle must succeed before the button can be used.
 */
package cn.torbedor.spb.gzyd.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.OpenHbActionEntity;
import cn.torbedor.spb.gzyd.entity.RaffleHongbaoEntity;
import cn.torbedor.spb.gzyd.helps.CpHelps;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.WebViewHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;
import cn.torbedor.spb.gzyd.view.ProgressBar;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开网页的页面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebActivity extends Activity {

	private ProgressBar progressBar;// 进度条
	private RelativeLayout appxBannerContainer;// Banner广告容器
	private WebView myWebView = null;// WEB视图
	private LinearLayout weblin;// 失败图片
	private ImageButton backexit;// 退出按钮
	private ImageButton web_imagebutton;// 分享按钮
	private ImageButton hongbao;// 红包按钮
	private ImageView iv;
	private ImageView ivfail;// 打开失败
	private RelativeLayout realayout;// 失败图片

	/* 获取的信息 */
	private RaffleHongbaoEntity raEntity = null;// 获取红包实体类
	/**
	 * Set on a worker thread by parseData_3 and read by showWindow on the main thread once message
	 * 289 arrives.
	 */
	private OpenHbActionEntity openEntity = null;// 开取红包实体类

	private HashMap<Integer, Integer> hm = null;
	/**
	 * Holds the literal text "null" until the share button copies the application's share link in;
	 * showShare uses whatever value it holds at that moment.
	 */
	private String urlfen = "null";// 分享链接
	private PopupWindow popupWindow = null;// 弹出获取现金的框
	private float volume;

	private boolean ff = false;

	private String urlss_1 = null;
	private String result;

	private BDBannerAd bannerAdView = null;
	private BDInterstitialAd appxInterstitialAdView = null;// 插页广告

	private Bundle bundle;
	/**
	 * Every signed request takes its token from these preferences; a missing token signs with the
	 * text "null".
	 */
	SharedPreferences shareuser;
	MyApplication application;
	/* 获取imei等 */
	private String imei;
	/**
	 * Read by getNews and sent with the raffle request; they stay null on the no-network path,
	 * which never calls getNews.
	 */
	private String iccid;
	private String imsi;
	/* 红包图标动画 */
	private Animation animAlpha;// 点击的动画

	/**
	 * requestWindowFeature has to run before any content is set, which is why it comes ahead of
	 * super.onCreate and setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		super.onCreate(savedInstanceState);
		/* 沉色标题 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_wed);
		application = MyApplication.getInstance();
		shareuser = UserPrefsHelps.getPrefs(WebActivity.this);
		initView();
		// With no network, only the failure background is shown. No page loads, no banner is set
		// up, and the device ids are not read. The extras are kept for the share button.
		if (!NetworkConnectedHelps.detect(WebActivity.this)) {
			progressBar.setVisibility(View.GONE);
			weblin.setBackgroundResource(R.drawable.fail4);
			bundle = getIntent().getExtras();
		} else {
			// Reads the device ids before openThread_2 starts, so the worker thread sees them
			// already filled.
			getNews();
			/** 设置横幅 */
			bannerAdView = CpHelps.initCp(bannerAdView, appxBannerContainer,this);

			Intent intent = getIntent();
			// bundle is read in both branches because the click handlers and the worker threads
			// all depend on it.
			bundle = intent.getExtras();
			// 判断进任务详情的时候哪个线
			if (bundle.getString("TYPE").equals("1")) {
				// TYPE "1" starts two independent jobs: the detail page load on this thread and
				// the raffle request on a worker thread; neither waits for the other.
				progressBar.setVisibility(View.VISIBLE);
				if (NetworkConnectedHelps.detect(WebActivity.this)) {
					openThread();
					openThread_2();// 启动线程请求服务器
				} else {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(WebActivity.this, "当前网络异常", Toast.LENGTH_SHORT).show();
					ivfail.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other TYPE loads a page only when ss is "0"; any other ss value just shows
				// the failure background.
				if (bundle.getString("ss").equals("0")) {
					// 准备分享图片并加载网页
					initImagePath();
					Map<String, String> paramValues = new HashMap<String, String>();
					String userId = bundle.getString("userId");
					paramValues.put("userId", userId);
					paramValues.put("advertType",bundle.getString("advertType"));
					paramValues.put("version", bundle.getString("version"));
					// The sign is computed over the map before the sign itself is added, then the
					// whole map, sign included, is posted as jsondata= followed by its JSON
					// object.
					String sign = SignUtils.sign(paramValues,shareuser.getString("token", "null"));
					paramValues.put("sign", sign);
					String url = SaveUtil.urlhost + "/"
							+ bundle.getString("lourl");
					String postDate = "jsondata="
							+ new Gson().toJson(paramValues);
					WebViewHelps.showWeb_to(application,WebActivity.this, progressBar,
							myWebView, url, postDate);
				} else {
					progressBar.setVisibility(View.GONE);
					realayout.setBackgroundResource(R.drawable.fail4);
				}
			}
		}
	}

	/**
	 * 初始化控体
	 */
	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		appxBannerContainer = (RelativeLayout) findViewById(R.id.appx_banner_container);
		myWebView = (WebView) findViewById(R.id.web_webview);
		backexit = (ImageButton) findViewById(R.id.web_tuichu);
		web_imagebutton = (ImageButton) findViewById(R.id.web_imagebutton);
		hongbao = (ImageButton) findViewById(R.id.web_hongbao);
		iv = (ImageView) findViewById(R.id.web_imageview);
		ivfail = (ImageView) findViewById(R.id.web_failimag);
		weblin = (LinearLayout) findViewById(R.id.webactivity_lin);
		realayout = (RelativeLayout) findViewById(R.id.web_relativelyout);
		// 点击的动画
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		// 点击了红包
		hongbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openThread_3 reads raEntity's hongbao id; hiding the button right away allows
				// one open request each time it is shown.
				openThread_3();
				hongbao.clearAnimation();// 清理动画
				hongbao.setVisibility(View.GONE);
			}
		});
		// 退出Activity
		backexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 这个是分享按钮
		web_imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link is refreshed from the application just before sharing; the reward
				// popup's share path skips this refresh.
				urlfen = application.getUrlfen();
				showShare();
			}
		});
	}

	public void getNews() {
		// Reading these ids needs the phone-state permission; the SIM serial and subscriber id can
		// be null when no SIM is present, and they are sent as they are.
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		// 其中iccid是sim卡的序列号－当然要有sim卡才能读取。
		iccid = mTelephonyMgr.getSimSerialNumber();
		imsi = mTelephonyMgr.getSubscriberId();
	}

	/**
	 * 加载任务详情网页
	 */
	public void openThread() {
		// Signs userId, advertId, advertType and version and posts them to the task detail URL
		// through the WebView, on the calling thread.
		Map<String, String> paramValues = new HashMap<String, String>();
		String userId = bundle.getString("userId");
		paramValues.put("userId", userId);
		paramValues.put("advertId", bundle.getString("advertId"));
		paramValues.put("advertType", bundle.getString("advertType"));
		paramValues.put("version", bundle.getString("version"));
		String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
		paramValues.put("sign", sign);
		// Kept in a field only so onDestroy can drop it.
		urlss_1 = SaveUtil.urlLockAwardDetals;
		String postDate = "jsondata=" + new Gson().toJson(paramValues);
		WebViewHelps.showWeb_to(application,WebActivity.this, progressBar, myWebView, urlss_1,postDate);
	}

	/**
	 * 设置返回键可以回到上一个界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击后退按钮让WebView后退一页
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 分享方法：
	 */
	private void showShare() {
		// ShareSDK and its UI handler are initialised on every call, then the share is built from
		// the current urlfen and the extras' advertTitle.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APPKEY");
		UIHandler.prepare();
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitleUrl(urlfen);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(bundle.getString("advertTitle"));
		// TYPE为1时分享网络图片，否则分享本地图片
		if (bundle.getString("TYPE").equals("1")) {
			oks.setImageUrl(bundle.getString("screenUrl"));
		} else {
			// TEST_IMAGE is static and set only by initImagePath on the ss "0" path; on other
			// paths it holds what an earlier instance left, or null.
			oks.setImagePath(TEST_IMAGE);
		}

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(urlfen);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("赶快下载开始赚钱吧！");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(urlfen);
		oks.show(WebActivity.this);
	}

	/**
	 * 开子线程请求服务器回去解析子数据
	 */
	public void openThread_2() {
		// Adds the device ids to the signed parameters and posts them to the raffle URL, off the
		// main thread.
		new Thread() {
			public void run() {
				// Gives this thread its own Looper so code that needs one here can create
				// handlers; the loop itself is not started in this method.
				Looper.prepare();
				Map<String, String> paramValues1 = new HashMap<String, String>();
				String userId = bundle.getString("userId");
				paramValues1.put("userId", userId);
				paramValues1.put("advertId", bundle.getString("advertId"));
				paramValues1.put("advertType", bundle.getString("advertType"));
				paramValues1.put("imei", imei);
				paramValues1.put("imsi", imsi);
				paramValues1.put("iccid", iccid);
				paramValues1.put("version", bundle.getString("version"));
				String sign = SignUtils.sign(paramValues1, shareuser.getString("token", "null"));
				paramValues1.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues1, SaveUtil.urlRaffleHongbao);
				// A null, empty or "0" reply counts as a failure and is reported as code 272.
				if (result!=null && !result.equals("") && !result.equals("0")) {
					// parseData_2 returns "code,desc" on every path, so va[1] exists; split with
					// limit -1 keeps empty parts ("0," gives ["0", ""]), and a desc containing a
					// comma is cut at that comma.
					String[] va = parseData_2(result).split(",", -1);
					// Code "0" only comes back after raEntity was parsed, so message 288 can read
					// its browse time; code 250 schedules message 2 after four seconds; any other
					// code sends 272 with the desc.
					if (va[0].equals("0")) {
						Message msg = handler.obtainMessage();
						msg.what = 288;
						handler.sendMessage(msg);// 成功为288
					} else if (va[0].equals("250")) {
						// 返回的code == 250 说明当前没有红包了
						handler.sendEmptyMessageDelayed(2, 4000);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 272;
						msg.obj = va[1];
						handler.sendMessage(msg);// 其他失败为272
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.obj = "URL为空第一个不成功";
					msg.what = 272;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 解析红包的数据
	 */
	public String parseData_2(String str) {
		// Defaults to code 250, so a reply that is not JSON, or that lacks code, desc or data,
		// counts as no red packet.
		String connode = "250,当前没有红包";
		try {
			JSONObject jsonObj = new JSONObject(str);
			// 取出code,desc,data
			String code = jsonObj.getString("code");
			desc_2 = jsonObj.getString("desc");
			String data = jsonObj.getString("data");
			// An empty object, an empty string or data ending in a space counts as no content, and
			// raEntity keeps its previous value.
			if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
				connode = "250,内容为空!!";
			} else {
				Gson gson = new Gson();
				raEntity = gson.fromJson(data, RaffleHongbaoEntity.class);
				// The server's own code is passed through: code "3" with desc "x" gives "3,x",
				// which openThread_2 sends as message 272 carrying "x".
				connode = code + "," + desc_2;
			}
		} catch (JSONException e) {
		}
		return connode;
	}

	/**
	 * Opens the red packet whose id came from the raffle; it must run after message 288 because it
	 * reads raEntity. It reports 289 on code 0 and 272 with the text otherwise.
	 */
	public void openThread_3() {
		new Thread() {
			public void run() {
				/**
				 * 这个线程是开始开红包 先开红包，然后判断当前的开的是什么
				 */
				Looper.prepare();
				Map<String, String> paramValues2 = new HashMap<String, String>();
				String userId = bundle.getString("userId");
				paramValues2.put("userId", userId);
				paramValues2.put("hbId", raEntity.getHongbaoId());
				paramValues2.put("version", bundle.getString("version"));
				String sign = SignUtils.sign(paramValues2, shareuser.getString("token", "null"));
				paramValues2.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues2, SaveUtil.urlOpenHbAction);
				if (result!=null && !result.equals("") && !result.equals("0")) {
					String[] va = parseData_3(result).split(",", -1);
					if (va[0].equals("0")) {
						Message msg = handler.obtainMessage();
						msg.what = 289;
						handler.sendMessage(msg);// 成功为289
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 272;
						msg.obj = va[1];
						handler.sendMessage(msg);// 其他失败为272
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.obj = "URL为空第一个不成功";
					msg.what = 272;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 解析开红包的数据
	 * 
	 */
	public String parseData_3(String str) {
		String connode = "250,解析异常!!";
		try {
			JSONObject jsonObj = new JSONObject(str);
			String code = jsonObj.getString("code");
			String desc = jsonObj.getString("desc");
			// Every non-zero server code is turned into 250, so this method only ever returns code
			// "0" or "250".
			if (!code.equals("0")) {
				connode = "250,红包已收取，不能再次获取哦";
			} else {
				String data = jsonObj.getString("data");
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					connode = "250,内容为空!!";
				} else {
					Gson gson = new Gson();
					// openEntity is set only when the code is "0" and data has content, so message
					// 289 always follows a successful parse in the same request.
					openEntity = gson.fromJson(data, OpenHbActionEntity.class);
					connode = code + "," + desc;
				}
			}

		} catch (JSONException e) {
		}
		return connode;
	}

	private String desc_2;

	/**
	 * Hides and destroys the WebView (falling back to clearView if destroy throws), destroys the
	 * banner and drops the cached entities before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		myWebView.setVisibility(View.GONE);
		if (myWebView != null) {
			try {
				myWebView.removeAllViews();
				myWebView.destroy();
			} catch (Exception ex) {
				myWebView.clearView();
			}
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (appxInterstitialAdView != null) {
			appxInterstitialAdView = null;
		}

		if (raEntity != null) {
			raEntity = null;
		}
		if (openEntity != null) {
			openEntity = null;
		}
		if (hm != null) {
			hm.clear();
		}
		if (urlss_1 != null) {
			urlss_1 = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 获取红包的数据，弹出对话框
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// The handler is created as a field while the activity is built on the main thread, so it
		// is bound to the main Looper and handleMessage can touch views.
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hongbao.setVisibility(View.VISIBLE);
				hongbao.startAnimation(animAlpha);
				break;
			// Example: a browse time of "15" posts message 1 after 15 × 1000 = 15000 ms; a
			// non-numeric value throws NumberFormatException here.
			case 288:
				// 浏览指定秒数后显示红包
				handler.sendEmptyMessageDelayed(1, Integer.valueOf(raEntity.getBrowseTime()) * 1000);
				break;
			case 289:
				// A reply that comes after the user left shows nothing.
				if (!isFinishing()) {
					showWindow();
				}
				break;
			}
		}
	};

	// 奖励框
	private void showWindow() {
		// The popup is built only once per activity; a later 289 leaves the existing popup
		// untouched, even after it has been dismissed.
		if (null == popupWindow) {
			View view;
			// moneyOrGold "0" picks the cash layout; any other value picks the gold layout, but
			// only "1" fills its texts.
			if (openEntity.getMoneyOrGold().equals("0")) {// 现金
				// 弹出红包数值
				view = LayoutInflater.from(this).inflate(R.layout.gold_1, null);
			} else {
				// 弹出金币
				view = LayoutInflater.from(this).inflate(R.layout.gold, null);
			}
			TextView text1 = (TextView) view.findViewById(R.id.gold_text1);
			TextView text2 = (TextView) view.findViewById(R.id.gold_text2);
			LinearLayout linss = (LinearLayout) view.findViewById(R.id.linerss);
			LinearLayout lin = (LinearLayout) view.findViewById(R.id.gold_liner);
			if (openEntity.getMoneyOrGold().equals("0")) {// 现金
				text1.setText("现金");
				Float money1 = Float.parseFloat(openEntity.getMoney().toString());
				// The amount arrives in hundredths: "250" becomes 2.5 and shows as 2.5元.
				Float money2 = (float) (money1 / 100.0);
				text2.setText(money2.toString() + "元");
			} else if (openEntity.getMoneyOrGold().equals("1")) {// 金币
				text1.setText("金币");
				text2.setText(openEntity.getMoney() + "个");
			}

			// linss only closes the popup; lin closes it and then opens sharing with whatever
			// urlfen holds.
			linss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow.setFocusable(false);
				}
			});
			lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow.setFocusable(false);
					showShare();
				}
			});
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
		}
	}

	/**
	 * Static, so the path is shared by all instances and outlives this activity.
	 */
	public static File file;
	public static String TEST_IMAGE;

	/**
	 * 在初始化过程中获图图标的存放地址
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				// Prefers the external storage root when mounted and present, else the app's
				// private files directory; the file is named pic.png in both.
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pic.png";
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + "/pic.png";
			}
			File file = new File(TEST_IMAGE);
			// The picture is written only when the file is absent, so an existing pic.png is
			// reused as it is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any throwable leaves TEST_IMAGE null, so a later local-image share has no path.
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

}
