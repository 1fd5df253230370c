/*
 * Splash screen that reads the phone and SIM identifiers, then either registers the device on the
 * first launch or logs it in automatically on later launches, saving the returned user data to the
 * "USERS" preferences before moving on. Each network step runs on a background thread, turns the
 * JSON reply into a "code,desc" string and posts a message code to the handler, which does the
 * follow-up on the main thread. A launch counter in the "count" preferences picks the path, and
 * the "a" preference decides whether the lock service is started. After a successful auto-login a
 * version check runs, and it either opens MainActivity or shows an update dialog.
 */
package cn.torbedor.spb.gzyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.CheckVersionEntity;
import cn.torbedor.spb.gzyd.entity.RegistEntity;
import cn.torbedor.spb.gzyd.helps.DownResImages;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.ReleaseImageViewHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.VersionHelps;
import cn.torbedor.spb.gzyd.helps.ZDYDialogHelps;
import cn.torbedor.spb.gzyd.helps.ZDYDialogtoHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 * 
 */
public class WelcomeToActivity extends Activity {
	MyApplication application;
	/**
	 * Holds the "count" preferences file, read both for the launch counter and for the "a" flag
	 * that decides whether the lock service is started.
	 */
	SharedPreferences preferences;
	// 注册返回字段
	private RegistEntity registentity = null;
	// 更新字段
	private CheckVersionEntity checkentity = null;
	// 更新弹框
	private ZDYDialogHelps zdialog = null;
	// 更新弹框
	ZDYDialogtoHelps zdialogto = null;
	// 背景图片
	Bitmap mBgBitmap = null;
	/**
	 * Only set when the splash layout is shown; it stays null on the first launch, so onStop skips
	 * releasing it.
	 */
	ImageView iv = null;

	/**
	 * Filled by getNews before any request thread starts; the threads read these fields when they
	 * build the request parameters.
	 */
	private String imei;
	private String iccid;
	private String imsi;
	/**
	 * Sent as the "version" parameter in every request and fixed to "1.0" by getNews, unlike the
	 * app's version name, which is sent as "versionNum".
	 */
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Number of earlier launches; 0 means first launch, which takes the registration path and
		// never sets a layout.
		int count = preferences.getInt("count", 0);
		// The identifiers must be set before either request thread is started, because the threads
		// copy them into the request parameters.
		getNews();
		if (count == 0) {
			openThread_one();
		}
		if (count != 0) {
			setContentView(R.layout.activity_welcome_to);
			iv = (ImageView) findViewById(R.id.acto_image);
			mBgBitmap = DownResImages.readBitMap_0(WelcomeToActivity.this,
					R.drawable.qidong);
			iv.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
			// Offline case: stores placeholder user data, starts the lock service if it is
			// enabled, and sends message 1 after 3000 ms to open MainActivity.
			if (!NetworkConnectedHelps.detect(WelcomeToActivity.this)) {
				int openlock = preferences.getInt("a", 1);
				if (openlock == 1) {
					Intent intent = new Intent();
					intent.setAction("com.feixun.hu.action.lockservice");
					intent.setPackage(getPackageName());
					startService(intent);
				}
				PreservationDatas_0();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							handler.sendEmptyMessage(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				// Returning here skips the counter update at the end, so an offline launch leaves
				// count unchanged.
				return;
			}
			// Online case: auto-login, whose reply arrives as message 288 on success or 272 on
			// failure.
			openThread();
		}
		// For example, a count of 0 becomes 1 after the first launch, so the next online start
		// takes the auto-login path instead of registration.
		count++;
		editor.putInt("count", count);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (iv != null) {
			ReleaseImageViewHelps.releaseImageViews(iv);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the references so the dialogs and parsed entities can be collected after the
		// activity ends.
		if (zdialog != null) {
			zdialog = null;
			System.gc();
		}
		if (zdialogto != null) {
			zdialogto = null;
			System.gc();
		}
		if (registentity != null) {
			registentity = null;
		}
		if (checkentity != null) {
			checkentity = null;
		}
		// The isRecycled check keeps the splash bitmap from being recycled twice.
		if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取 imei、iccid、imsi
	 */
	public void getNews() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each identifier is kept in a field for the request threads and also copied into the
		// application object for other screens.
		imei = tm.getDeviceId();
		application.setImei(imei);
		iccid = tm.getSimSerialNumber();
		application.setIccid(iccid);
		imsi = tm.getSubscriberId();
		application.setImsi(imsi);
		version = "1.0";
	}

	/**
	 * 数据存储
	 */
	@SuppressWarnings("deprecation")
	public void PreservationDatas() {
		// Reads registentity, so it is only called after parseData or parseData_one has filled it
		// from a successful reply.
		SharedPreferences settings = getSharedPreferences("USERS",
				MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userId", registentity.getUserId());
		localEditor.putString("token", registentity.getUserToken());
		localEditor.putString("userType", registentity.getUserType());
		// userType "1" marks the user as logged in and "0" as not; any other value leaves the
		// stored isLogin unchanged.
		if (registentity.getUserType().equals("1")) {
			localEditor.putBoolean("isLogin", true);
		} else if (registentity.getUserType().equals("0")) {
			localEditor.putBoolean("isLogin", false);
		}
		localEditor.commit();
		application.setUserName(registentity.getUserName());
		MyApplication.setUserId(registentity.getUserId());
	}

	/**
	 * 数据存储
	 */
	@SuppressWarnings("deprecation")
	public void PreservationDatas_0() {
		SharedPreferences settings = getSharedPreferences("USERS",
				MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		// The literal string "null" is stored as the id and token; openThread_down checks for this
		// value and treats it as meaning there is no user.
		localEditor.putString("userId", "null");
		localEditor.putString("token", "null");
		localEditor.putString("userType", "3");
		localEditor.putBoolean("isLogin", false);
		localEditor.commit();
	}

	/**
	 * 自动登录
	 */
	public void openThread() {
		new Thread() {
			public void run() {
				Looper.prepare();
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("iccid", iccid);
				paramValues.put("imei", imei);
				paramValues.put("imsi", imsi);
				paramValues.put("version", version);
				paramValues.put(
						"channel",
						VersionHelps.getMeta(WelcomeToActivity.this,
								"BaiduMobAd_CHANNEL"));
				// Blocking POST to the auto-login URL with the device identifiers and the channel
				// read from the "BaiduMobAd_CHANNEL" manifest meta-data.
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlLoginAuto);
				// A null, empty or "0" reply counts as a failure and is reported as message 272.
				if (result != null && !result.equals("")
						&& !result.equals("0")) {
					// The split with limit -1 keeps an empty desc, so datas[1] always exists. For
					// example "0,ok" gives code "0" and message 288; any other code gives message
					// 272 carrying the desc.
					String[] datas = parseData(result).split(",", -1);
					if (datas[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = datas[1];
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 处理登录数据
	 */
	public String parseData(String result) {
		String code = "";
		String desc = "";
		String adverts = "";
		// Returned unchanged if the JSON is malformed or lacks code, desc or data, because the
		// JSONException is swallowed; its code "250" is not "0", so the caller treats it as a
		// failure.
		String sString = "250" + "," + "解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getString("code");
			desc = jsonObject.getString("desc");
			adverts = jsonObject.getString("data");
			// A data value of "[]", "null", empty, or ending in a space counts as empty content;
			// it also yields code "250" and leaves registentity unchanged.
			if (adverts.equals("[]") || adverts.equals("null") || adverts.equals("")
					|| adverts.endsWith(" ")) {
				sString = "250" + "," + "内容为空!!";
			} else {
				Gson gson = new Gson();
				// Side effect: replaces registentity, which PreservationDatas and the update
				// dialogs later read on the main thread.
				registentity = gson.fromJson(adverts, RegistEntity.class);
				// For example {"code":"0","desc":"ok","data":{...}} gives "0,ok".
				sString = code + "," + desc;
			}
		} catch (JSONException e) {

		}
		return sString;
	}

	/**
	 * 更新检测
	 */
	public void openThread_down() {
		new Thread() {
			public void run() {
				Looper.prepare();
				// Reads the user id saved by PreservationDatas. If it is the "null" placeholder,
				// the thread ends without posting any handler message.
				final String USERID = UserPrefsHelps.getPrefs(
						WelcomeToActivity.this).getString("userId", "null");
				if ("null".equals(USERID)) {
					return;
				}
				Map<String, String> paramValues1 = new HashMap<String, String>();
				paramValues1.put("userId", USERID);
				paramValues1.put("versionNum",
						VersionHelps.getVerName(WelcomeToActivity.this));
				paramValues1.put("version", version);
				String result = HttpConnectionHelps.post(paramValues1,
						SaveUtil.urlCheckVersion);
				if (result != null && !result.equals("")
						&& !result.equals("0")) {
					// Code "0" leads to message 289, which compares versions. Any other code, or a
					// failed request, leads to message 273, which opens MainActivity after 2000
					// ms.
					String[] datas = parseData_down(result).split(",", -1);
					if (datas[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = datas[1];
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 处理更新数据
	 */
	public String parseData_down(String result) {
		String code = "";
		String desc = "";
		String adverts = "";
		String sString = "250" + "," + "解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getString("code");
			desc = jsonObject.getString("desc");
			adverts = jsonObject.getString("data");
			if (adverts.equals("[]") || adverts.equals("null") || adverts.equals("")
					|| adverts.endsWith(" ")) {
				sString = "250" + "," + "内容为空!!";
			} else {
				Gson gson = new Gson();
				checkentity = gson
						.fromJson(adverts, CheckVersionEntity.class);
				sString = code + "," + desc;
			}
		} catch (JSONException e) {

		}
		return sString;
	}

	/**
	 * 注册程序
	 */
	public void openThread_one() {
		// Registration thread, used only on the first launch. It posts to the same URL with the
		// same parameters as openThread; only its message codes, 290 and 274, differ.
		new Thread() {
			public void run() {
				Looper.prepare();
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("iccid", iccid);
				paramValues.put("imei", imei);
				paramValues.put("imsi", imsi);
				paramValues.put("version", version);
				paramValues.put(
						"channel",
						VersionHelps.getMeta(WelcomeToActivity.this,
								"BaiduMobAd_CHANNEL"));
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlLoginAuto);
				if (result != null && !result.equals("")
						&& !result.equals("0")) {
					String[] datas = parseData_one(result).split(",", -1);
					if (datas[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 290;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 274;
						message.obj = datas[1];
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 274;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Same as parseData: returns "code,desc" and sets registentity on success, or returns a code
	 * "250" pair when the reply is empty or cannot be parsed.
	 */
	public String parseData_one(String result) {
		String code = "";
		String desc = "";
		String adverts = "";
		String sString = "250" + "," + "解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getString("code");
			desc = jsonObject.getString("desc");
			adverts = jsonObject.getString("data");
			if (adverts.equals("[]") || adverts.equals("null") || adverts.equals("")
					|| adverts.endsWith(" ")) {
				sString = "250" + "," + "内容为空!!";
			} else {
				Gson gson = new Gson();
				registentity = gson.fromJson(adverts, RegistEntity.class);
				sString = code + "," + desc;
			}
		} catch (JSONException e) {

		}
		return sString;
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. The
	 * worker threads post here, so preference writes, service starts and navigation all happen on
	 * the main thread.
	 */
	private final android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 第一次登入成功
			case 290:
				PreservationDatas();
				// "a" defaults to 1, so the lock service starts unless the flag has been set to
				// another value.
				int openlock = preferences.getInt("a", 1);
				if (openlock == 1) {
					Intent intent = new Intent();
					intent.setAction("com.feixun.hu.action.lockservice");
					intent.setPackage(getPackageName());
					startService(intent);
				}
				Intent intent2 = new Intent();
				intent2.setClass(WelcomeToActivity.this, WelcomeActivity.class);
				finish();
				startActivity(intent2);
				break;
			case 273:
				handler.sendEmptyMessageDelayed(1, 2000);
				break;
			// Auto-login failure: stores placeholder user data, still starts the lock service if
			// it is enabled, then opens MainActivity after 2000 ms through message 1.
			case 272:
				PreservationDatas_0();
				int openlock2 = preferences.getInt("a", 1);
				if (openlock2 == 1) {
					Intent intent3 = new Intent();
					intent3.setAction("com.feixun.hu.action.lockservice");
					intent3.setPackage(getPackageName());
					startService(intent3);
				}
				handler.sendEmptyMessageDelayed(1, 2000);
				break;
			case 274:
				// Registration failure opens WelcomeActivity without saving any user data.
				// onCreate has already raised the counter, so the next start tries auto-login.
				Intent intent1 = new Intent();
				intent1.setClass(WelcomeToActivity.this, WelcomeActivity.class);
				finish();
				startActivity(intent1);
				break;
			// 进入中心页
			case 1:
				// Common end point for the offline, failed-login, failed-check and up-to-date
				// paths; the zoom transition is applied after startActivity.
				Intent intent = new Intent(WelcomeToActivity.this, MainActivity.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			case 289:
				// The server's version is stored before the comparison, so it is kept even when an
				// update dialog follows.
				application.setApkVersion(checkentity.getVersionNum());
				// Equal version names mean no update is needed. Method "0" and "1" each open a
				// different dialog; any other method value sends no further message.
				if (checkentity.getVersionNum().equals(
						VersionHelps.getVerName(WelcomeToActivity.this))) {
					handler.sendEmptyMessageDelayed(1, 2000);
					return;
				}
				if (checkentity.getMethod().equals("0")) {
					zdialog = new ZDYDialogHelps();
					// registentity here holds the auto-login reply that was parsed before message
					// 288.
					zdialog.isviewDialog(registentity.getUserId(),
							WelcomeToActivity.this,
							checkentity.getVersionNum(),
							checkentity.getApkSize(),
							checkentity.getUpdateTime(),
							checkentity.getPrompt());
				} else if (checkentity.getMethod().equals("1")) {
					zdialogto = new ZDYDialogtoHelps();
					zdialogto.isviewDialog(registentity.getUserId(),
							WelcomeToActivity.this,
							checkentity.getVersionNum(),
							checkentity.getApkSize(),
							checkentity.getUpdateTime(),
							checkentity.getPrompt());
				}
				break;
			case 288:
				// Auto-login success saves the user first because openThread_down reads the saved
				// userId; the lock service is then started if it is enabled.
				PreservationDatas();
				int openlock1 = preferences.getInt("a", 1);
				if (openlock1 == 1) {
					Intent intent5 = new Intent();
					intent5.setAction("com.feixun.hu.action.lockservice");
					intent5.setPackage(getPackageName());
					startService(intent5);
				}
				openThread_down();
				break;
			default:
				break;
			}
		}
	};
}
