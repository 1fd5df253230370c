/*
 * Hosts a reward page: onCreate loads a signed POST into the WebView, and a few seconds later a
 * red-packet button appears. Tapping that button sends a claim request on a worker thread. The
 * reply is parsed into openEntity, and a message code is sent to the UI-thread handler, which
 * opens a popup showing the cash or gold won. The popup and the toolbar button can both start a
 * one-key share of the current URL. The bundle extras read in onCreate feed every request and the
 * share text, so they must be present before any of this runs.
 */
package cn.torbedor.spb.gzyd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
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
import cn.torbedor.spb.gzyd.helps.CpHelps;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.WebViewHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;
import cn.torbedor.spb.gzyd.view.ProgressBar;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WebToActivity extends Activity {
	MyApplication application;
	private Bundle bundle;
	private ProgressBar progressBar;
	private ImageView ivfail;
	private WebView myWebView = null;
	private ImageButton backexit;
	private ImageButton web_imagebutton;
	private ImageView iv;
	private Animation animAlpha;
	private String url;
	private ImageButton hongbao;
	private HashMap<Integer, Integer> hm = null;
	/**
	 * Filled only by parseData_3 when a claim succeeds with non-empty data; showWindow reads it,
	 * so message 289 is sent only after that parse has set it.
	 */
	private OpenHbActionEntity openEntity = null;
	/**
	 * Built once by showWindow and kept after dismiss, so once it exists a later 289 message shows
	 * nothing new.
	 */
	private PopupWindow popupWindow = null;
	private RelativeLayout relcp;
	private BDBannerAd bannerAdView = null;
	private BDInterstitialAd appxInterstitialAdView = null;
	private String result;
	SharedPreferences shareuser;
	private String imei;
	private String iccid;
	private String imsi;
	private String urlss = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent and the keyboard pans the layout
		// instead of resizing it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		}
		setContentView(R.layout.activity_wed);
		application = MyApplication.getInstance();
		shareuser = UserPrefsHelps.getPrefs(this);
		initView();
		getNews();
		// initCp needs relcp, which initView has just looked up, so this call must stay after
		// initView.
		bannerAdView = CpHelps.initCp(bannerAdView, relcp, this);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The intent must carry extras with TYPE, or this line throws; only "1" loads the page,
		// and any other value just shows a load-failure toast.
		if (bundle.getString("TYPE").equals("1")) {
			progressBar.setVisibility(View.VISIBLE);
			bundle.getString("userId");
			bundle.getString("advertId");
			openThread();
		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, "加载失败", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reads three telephony identifiers into fields; these calls need the phone-state permission
	 * and can return null, for example when there is no SIM.
	 */
	public void getNews() {
		TelephonyManager tm = ((TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE));
		imei = tm.getDeviceId();
		iccid = tm.getSimSerialNumber();
		imsi = tm.getSubscriberId();
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		myWebView = (WebView) findViewById(R.id.web_webview);
		backexit = (ImageButton) findViewById(R.id.web_tuichu);
		web_imagebutton = (ImageButton) findViewById(R.id.web_imagebutton);
		hongbao = (ImageButton) findViewById(R.id.web_hongbao);
		iv = (ImageView) findViewById(R.id.web_imageview);
		ivfail = (ImageView) findViewById(R.id.web_failimag);
		relcp = (RelativeLayout) findViewById(R.id.appx_banner_container);
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		hongbao.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openThread_3();
				hongbao.clearAnimation();
				// Hiding the button after the tap stops a second claim request from this screen
				// until something shows it again.
				hongbao.setVisibility(View.GONE);
				bannerAdView.setActivated(true);

				System.out.println("张三" + relcp.getLeft() + "////" + relcp.getTop());
			}
		});
		backexit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_imagebutton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share URL is read from the application at tap time, so it reflects
						// whatever value is current then.
						url = application.getUrlfen();
						showShare();
					}
				});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there; worker threads post
	 * results here because views may only be touched on that thread. Code 1 reveals the red-packet
	 * button and 289 means a claim succeeded.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				hongbao.setVisibility(View.VISIBLE);
				hongbao.startAnimation(animAlpha);
				break;
			case 289:
				// A reply that comes after the user left shows nothing.
				if (!isFinishing()) {
					showWindow();
				}
				break;
			default:
				break;
			}
		};
	};

	@SuppressWarnings("deprecation")
	private void showShare() {
		// The share SDK is initialised on each call before the share dialog is built; the text and
		// image come from the advertTitle and screenUrl extras.
		ShareSDK.initSDK(this);
		UIHandler.prepare();
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle("推荐");
		oks.setTitleUrl(url);
		oks.setText(bundle.getString("advertTitle"));
		oks.setImageUrl(bundle.getString("screenUrl"));
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	// ---------------打开，领取
	public void openThread_3() {
		// The HTTP post runs off the main thread; the outcome goes back only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				Map<String, String> paramValues = new HashMap<String, String>();
				String userId = bundle.getString("userId");
				paramValues.put("userId", userId);
				paramValues.put("hbId", bundle.getString("hongbaoId"));
				paramValues.put("version", bundle.getString("version"));
				// The signature covers userId, hbId and version with the stored token (the literal
				// "null" if none is saved). It is added to the map only after it is computed, so
				// it does not sign itself.
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlOpenHbAction);
				// A null, empty or "0" reply counts as failure and is sent as code 272 with a text
				// in obj.
				if (result == null || result.equals("") || result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					// Limit -1 keeps empty trailing fields, so a result such as "0," still splits
					// into two parts and split[1] exists.
					String[] split = parseData_3(result).split(",", -1);
					if (split[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.obj = split[1];
						message.what = 272;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	/**
	 * Turns a JSON reply into "code,desc". For example, {"code":"0","desc":"ok","data":{...}}
	 * stores the parsed entity and returns "0,ok". Empty data, a nonzero code or a JSON error all
	 * give a string starting with "250".
	 */
	public String parseData_3(String result) {
		String backCode = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if (code.equals("0")) {
				String data = jsonObject.getString("data");
				// getString on a nested object returns its JSON text, so an empty object arrives
				// as "{}" and is treated as no content.
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					backCode = "250,内容为空!!";
				} else {
					Gson gson = new Gson();
					openEntity = gson.fromJson(data, OpenHbActionEntity.class);
					backCode = code + "," + desc;
				}
			} else {
				// Every nonzero code maps to the same already-claimed text; the server's desc is
				// not passed on.
				backCode = "250,红包已收取，不能再次获取哦";
			}
		} catch (JSONException e) {
		}
		return backCode;
	}

	// --------------------------点击红包出现的网页的方式

	public void openThread() {
		// Signs userId, advertId, advertType and version, then sends them as the form body
		// jsondata={...json...} to the award-details URL through WebViewHelps.
		Map<String, String> paramValues1 = new HashMap<String, String>();
		String userId = bundle.getString("userId");
		paramValues1.put("userId", userId);
		paramValues1.put("advertId", bundle.getString("advertId"));
		paramValues1.put("advertType", bundle.getString("advertType"));
		paramValues1.put("version", bundle.getString("version"));
		String sign = SignUtils.sign(paramValues1,
				shareuser.getString("token", "null"));
		paramValues1.put("sign", sign);
		urlss = SaveUtil.urlLockAwardDetals;
		String postDate = "jsondata=" + new Gson().toJson(paramValues1);
		WebViewHelps.showWeb_to(application, this, progressBar, myWebView,
				urlss, postDate);
		// The red-packet button appears 3500 ms after the page request starts, through code 1 in
		// the handler.
		handler.sendEmptyMessageDelayed(1, 3500);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when there is none left does the
		// default handling finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		myWebView.setVisibility(View.GONE);
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		if (appxInterstitialAdView != null) {
			appxInterstitialAdView = null;
		}
		if (myWebView != null) {
			try {
				// Child views are removed before destroy; if destroy throws, clearView is the
				// fallback.
				myWebView.removeAllViews();
				myWebView.destroy();
			} catch (Exception e) {
				myWebView.clearView();
			}
		}
		if (hm != null) {
			hm.clear();
		}
		if (openEntity != null) {
			openEntity = null;
		}
		if (popupWindow != null) {
			popupWindow = null;
		}
		if (urlss != null) {
			urlss = null;
		}
		System.gc();
		super.onDestroy();
	}

	// -----------------弹出框的实例
	private void showWindow() {
		// The popup is built only on the first successful claim; after that this method does
		// nothing.
		if (popupWindow == null) {
			View contentView;
			// moneyOrGold "0" picks the cash layout, and any other value picks the gold layout.
			if ((openEntity.getMoneyOrGold()).equals("0")) {
				contentView = LayoutInflater.from(this).inflate(R.layout.gold_1, null);
			} else {
				contentView = LayoutInflater.from(this).inflate(R.layout.gold,
						null);
			}
			TextView text1 = (TextView) contentView
					.findViewById(R.id.gold_text1);
			TextView text2 = (TextView) contentView
					.findViewById(R.id.gold_text2);
			LinearLayout linss = (LinearLayout) contentView
					.findViewById(R.id.linerss);
			LinearLayout lin = (LinearLayout) contentView
					.findViewById(R.id.gold_liner);

			if ((openEntity.getMoneyOrGold()).equals("0")) {
				text1.setText("现金");
				// The amount is stored in hundredths, so "150" becomes 1.5f and is shown as
				// "1.5元".
				Float money1 = Float.parseFloat(openEntity.getMoney()
						.toString());
				Float money2 = (float) (money1 / 100.0);
				text2.setText(money2.toString() + "元");
			} else if (openEntity.getMoneyOrGold().equals("1")) {
				text1.setText("金币");
				text2.setText(openEntity.getMoney() + "个");
			}
			// linss only closes the popup; lin closes it and then opens the share dialog.
			linss.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow.setFocusable(false);
				}
			});
			lin.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow.setFocusable(false);
					showShare();
				}
			});
			// The popup fills the screen and is focusable, so it takes touches and the Back key
			// while shown.
			popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so that outside touches can dismiss the popup on older
			// platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
		}
	}

}
