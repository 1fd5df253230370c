/*
 * Builds the income screen: it sizes a header to sit below the status bar, plays a looping trumpet
 * animation and rotates announcement lines in a TextView. On creation it checks the network. For a
 * guest it reads SIM and device identifiers and posts them for automatic registration. When a user
 * id is stored it fetches income and announcements. Each request runs on its own thread, parses
 * the JSON reply into shared fields (uieList, dycentity, registentity) and posts a message code to
 * handler1, which updates views on the main thread. Local broadcasts from MainActivity trigger
 * refetches or stop the scrolling loop.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.LoginUserActivity;
import cn.torbedor.spb.gzyd.activity.MainActivity;
import cn.torbedor.spb.gzyd.activity.ZhuceActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.downdatas.DynDatas;
import cn.torbedor.spb.gzyd.downdatas.MainMoneyClickData;
import cn.torbedor.spb.gzyd.downdatas.UserIncomeDatas;
import cn.torbedor.spb.gzyd.entity.DynamicEntity;
import cn.torbedor.spb.gzyd.entity.RegistEntity;
import cn.torbedor.spb.gzyd.entity.UserIncomeEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.VersionHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @category 历史收益界面
 * 
 */
public class MainFragment1 extends Fragment {
	private ImageView iv;// 喇叭的
	private TextView gungdong;// 滚动的
	private LinearLayout ll;// 触摸范围好控制
	private String version;// 版本号
	private String imei;// 手机标识识别码
	private String iccid;// sim卡号
	private String imsi; // 手机当前的imsi卡
	MyApplication application;// BaseApplication

	private String refreshTime = "";// 刷新时间
	private List<UserIncomeEntity> uieList = new ArrayList<UserIncomeEntity>();
	private DynamicEntity dycentity = null;
	private AnimationDrawable animationDrawable;
	private SharedPreferences.Editor localEditor;
	private SharedPreferences preferences;
	private int index = 1;
	private List<String> listdata = null;
	private RegistEntity registentity = null;

	SharedPreferences shareuser;
	private View view;
	UserIncomeDatas userdatas;// 历史收益数据
	private ImageButton ivlog;// 触摸登录

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5px, where plain truncation would give 4.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 房子喇叭界面开始
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.text_money, null);
		/**
		 * 默认背景高度
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// From KitKat on, the header grows by the status bar height so 200dp of content stays
			// below it. The cast assumes this view's parent is a LinearLayout, or it throws
			// ClassCastException.
			RelativeLayout linss = (RelativeLayout) view
					.findViewById(R.id.relative);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(getActivity())
					+ dip2px(getActivity(), 200);
			linss.setLayoutParams(linearParams);

			// The spacer is set to exactly the status bar height; its cast assumes a
			// RelativeLayout parent.
			LinearLayout linssLinear = (LinearLayout) view
					.findViewById(R.id.linss);
			android.widget.RelativeLayout.LayoutParams relativeParams = (android.widget.RelativeLayout.LayoutParams) linssLinear
					.getLayoutParams();
			relativeParams.height = StatusBarHelps.getStatusBarHeight(getActivity());
			linssLinear.setLayoutParams(relativeParams);
		}

		// On a fresh instance refreshTime is still "", so this resets the stored value and the
		// first announcement request sends an empty refreshTime.
		preferences = getActivity().getSharedPreferences("time",
				getActivity().MODE_PRIVATE);
		localEditor = preferences.edit();
		localEditor.putString("refreshTime", refreshTime);
		localEditor.commit();

		shareuser = UserPrefsHelps.getPrefs(getActivity());
		application = MyApplication.getInstance();
		iv = (ImageView) view.findViewById(R.id.money_imageview);
		gungdong = (TextView) view.findViewById(R.id.money_textView);

		ll = (LinearLayout) view.findViewById(R.id.ll_click);
		// Returning true consumes every touch on this area, so touches never reach the views
		// behind it.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		iv.setBackgroundResource(R.drawable.trumpet);// 设置背景
		animationDrawable = (AnimationDrawable) iv.getBackground();
		// Posting defers start() until the view is attached, so the animation runs on a live view.
		iv.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		ivlog = (ImageButton) view.findViewById(R.id.money_iview);
		ivlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read at click time, so a login completed elsewhere takes effect
				// without rebuilding the view.
				boolean isLogin = shareuser.getBoolean("isLogin", false);// 判断是否登录
				if (!isLogin) {
					Intent intent = new Intent(getActivity(),
							LoginUserActivity.class);
					startActivity(intent);
				} else {
					((MainActivity) getActivity()).openMenu();// frament的用法
				}
			}
		});

		// 这是系统首页的点击事件
		MainMoneyClickData.getMainClick(getActivity(), view);
		// userdatas must exist before the requests start, because the 288 reply hands it the
		// loaded income.
		userdatas = new UserIncomeDatas();// 历史收益数据
		useOpenThreadafter();
		IntentFilter filter = new IntentFilter(MainActivity.actionsto);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

		return view;
	}

	// 两秒后开始滚动公告
	public void setView() {
		// Message 0 drives the scrolling loop; onPause, onStop, onDestroy and broadcasts "2" to
		// "4" remove it to stop it. A loop already running is replaced, not joined by another.
		handler1.removeMessages(0);
		handler1.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onPause() {// 不显示当前别一个界面的时候
		super.onPause();
		handler1.removeMessages(0);
	}

	@Override
	public void onStop() {// 判断的化是否在前台
		super.onStop();
		handler1.removeMessages(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listdata != null) {
			setView();
		}
	}

	@Override
	public void onDestroy() {
		handler1.removeMessages(0);
		System.gc();// 可以内存回收

		if (userdatas != null) {
			userdatas = null;
		}
		if (dycentity != null) {
			dycentity = null;
		}
		if (listdata != null) {
			listdata = null;
		}
		if(registentity!=null){
			registentity = null;
		}
		if (uieList.size() != 0) {
			uieList.clear();
		}
		super.onDestroy();
		animationDrawable.stop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	// //////////////////////////////////////////////////////////////////////////
	// 这是网络开线程后的网络数据
	public void useOpenThreadafter() {

		// Without a network only a toast is shown and nothing is requested.
		if (!NetworkConnectedHelps.detect(getActivity())) {
			Toast.makeText(getActivity(), "当前网络异常", Toast.LENGTH_SHORT).show();
		} else {
			String userType = shareuser.getString("userType", "3");
			boolean isLogin = shareuser.getBoolean("isLogin", false);// 判断是否登录
			// A guest is isLogin false with userType "3", which is also the default when nothing
			// is stored.
			if (!isLogin && userType.equals("3")) {// 自动登录
				getNews();
				openThread_one();
			}

			// "null" is the string sentinel for a missing user id. A guest who already has a
			// stored id takes both branches in one call.
			if (!shareuser.getString("userId", "null").equals("null")) {
				openThread();// 获取用户收益
				openThread_2(preferences.getString("refreshTime", ""));
				if (shareuser.getString("userType", "3").equals("0")) {// 个人用户动态获取信息
					Intent intent = new Intent(getActivity(),
							ZhuceActivity.class);
					startActivity(intent);
				}
			}
		}

	}

	public void openThread() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a worker thread; results reach the UI only through handler1.
				String urls = SaveUtil.urlUserIncome;
				// 获取和默认的本地的值

				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));// 用户id
				paramValues.put("version", "1.0");// 版本号
				// The signature is computed before "sign" is added, so it covers only userId and
				// version, keyed by the stored token.
				String newChecksum = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));// token 用户的认证

				paramValues.put("sign", newChecksum);// 签名

				String back_urlback = HttpConnectionHelps.post(
						paramValues, urls);
				// Blank, "0", " " or "null" replies are reported as 272 without parsing.
				if (back_urlback == null || back_urlback.equals("")
						|| back_urlback.equals("0") || back_urlback.equals(" ")
						|| back_urlback.equals("null")) {
					Message msg = handler1.obtainMessage();
					msg.obj = "URL为空第一个不成功";
					msg.what = 272;
					handler1.sendMessage(msg);
				} else {
					// parseData always returns "code,desc"; limit -1 keeps an empty desc, so "0,"
					// splits to ["0", ""] and split[1] exists.
					String[] split = parseData(back_urlback).split(",", -1);
					if (split[0].equals("0")) {
						Message msg = handler1.obtainMessage();
						msg.what = 288;
						handler1.sendMessage(msg);

					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 272;
						msg.obj = split[1];
						handler1.sendMessage(msg);

					}
				}

			}
		}.start();
	}

	// 第一个返回网络数据的时候,返回一个状态码好点啊
	public String parseData(String back_urlback) {
		// This fallback is returned when the JSON cannot be read or a key is missing, since
		// getString throws JSONException there.
		String retn = "250,解析异常!!";
		try {
			JSONObject optJson = new JSONObject(back_urlback);
			String codess = optJson.getString("code");
			String desc = optJson.getString("desc");

			if (!codess.equals("0")) {
				retn = "250,内容为空!";
				return retn;
			}
			String data = optJson.getString("data");
			// A nested object comes back from getString as its JSON text, so "{}" catches an empty
			// object.
			if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {// 空的时候
				retn = "250,内容为空!!";
				return retn;
			}
			// Example: {"code":"0","desc":"ok","data":{…}} leaves uieList holding this one entity
			// and returns "0,ok". The list is replaced, not appended.
			UserIncomeEntity userINcoe = new Gson().fromJson(data,
					UserIncomeEntity.class);
			// 判断之前有没有数据，没有，就别的就是显示等于0的值而已
			if (uieList.size() != 0) {
				uieList.clear();
			}
			uieList.add(userINcoe);
			retn = codess + "," + desc;
		} catch (JSONException e) {
		}
		return retn;
	}

	// ////////////////////////////////////////////////////////////////////////
	// 后台数据,公告
	public void openThread_2(final String time) {
		new Thread() {
			@Override
			public void run() {
				String urls = SaveUtil.urlDynamic;
				// 获取和默认的本地的值
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));// 用户id
				paramValues.put("version", "1.0");// 版本号
				paramValues.put("refreshTime", time);// 当前的刷新时间

				String newChecksum = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));// token 用户的认证
				paramValues.put("sign", newChecksum);// 签名

				String back_urlback = HttpConnectionHelps.post(
						paramValues, urls);
				if (back_urlback == null || back_urlback.equals("")
						|| back_urlback.equals("0") || back_urlback.equals(" ")
						|| back_urlback.equals("null")) {
					Message msg = handler1.obtainMessage();
					msg.obj = "URL为空第一个不成功";
					msg.what = 273;
					handler1.sendMessage(msg);
				} else {
					String[] split = parseData_2(back_urlback).split(",", -1);
					if (split[0].equals("0")) {
						Message msg = handler1.obtainMessage();
						msg.what = 289;
						handler1.sendMessage(msg);

					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 273;
						msg.obj = split[1];
						handler1.sendMessage(msg);
					}
				}

			}
		}.start();

	}

	// 返回后台公告的数据
	public String parseData_2(String back_urlback) {
		String retn = "250,解析异常!!";
		try {
			JSONObject optJson = new JSONObject(back_urlback);
			String codess = optJson.getString("code");
			String desc = optJson.getString("desc");

			if (!codess.equals("0")) {
				retn = "250,内容为空!";
				return retn;
			}

			String data = optJson.getString("data");
			if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {// 空的时候
				retn = "250,内容为空!!";
				return retn;
			}
			// Stores the reply's refresh time both in the field and in the "time" prefs, so the
			// next call to openThread_2 sends it.
			dycentity = new Gson().fromJson(data, DynamicEntity.class);
			refreshTime = dycentity.getRefreshTime();

			// 保存刷新时间
			localEditor.putString("refreshTime", refreshTime);
			localEditor.commit();

			retn = codess + "," + desc;
		} catch (JSONException e) {
		}
		return retn;
	}

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the fragment, the
	 * main thread, and may touch views.
	 */
	private final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// index starts at 1 because case 289 already shows item 0. With three lines it shows
			// items 1 and 2; then index 3 shows item 0 and resets to 0, and the ++ makes it 1. The
			// catch covers a null or empty listdata.
			case 0:
				try {
					if (index < listdata.size()) {
						gungdong.setText(listdata.get(index));
					} else {
						gungdong.setText(listdata.get(0));
						index = 0;
					}
				} catch (Exception e) {
				}
				index++;
				handler1.sendEmptyMessageDelayed(0, 2000);
				break;
			// 自动登录完了再去也是判断是否需要取登录个人的信息
			case 290:
				PreservationDatas();
				openThread();
				openThread_2(preferences.getString("refreshTime", ""));

				break;
			// 注册用户和更新数据成功的时候
			case 288:
				// Both checks use return, which leaves handleMessage just as break would.
				if (uieList.size() == 0) {
					return;
				}
				if (uieList.get(0) == null) {
					return;
				}
				try {
					userdatas.getuserdatas(uieList, view);// 信息的获取

				} catch (Exception e) {

				}
				break;
			case 289:
				try {
					if (dycentity.getIncomeList() != null) {
						// The first line is shown at once; setView starts the rotation two seconds
						// later.
						listdata = DynDatas.splitdatas(dycentity);
						gungdong.setText(listdata.get(0));
						setView();
					}
				} catch (Exception e) {
				}
				break;
			case 273:
				gungdong.setText("暂时没有公告");
				break;

			}

		}
	};

	/*
	 * ///////////////////////////////////////////////////////////////////////////
	 * // 自动登录
	 */
	// 获取手机自身的sim卡的各种信息
	public void getNews() {
		// These TelephonyManager getters need the phone-state permission and can return null, for
		// example with no SIM.
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		application.setImei(imei);
		iccid = tm.getSimSerialNumber();
		application.setIccid(iccid);
		imsi = tm.getSubscriberId();
		application.setImsi(imsi);
		// The identifiers and version are kept in fields that openThread_one reads, so getNews
		// must run first, as useOpenThreadafter does.
		version = "1.0";
	}

	public void openThread_one() {
		new Thread() {
			@Override
			public void run() {
				// Unlike the other two requests this one sends no signature, since no token exists
				// yet.
				String urls = SaveUtil.urlLoginAuto;
				// 获取和默认的本地的值
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("iccid", iccid);// sim卡号
				paramValues.put("imei", imei);// 手机标识识别码
				paramValues.put("imsi", imsi);// 手机当前的imsi卡
				paramValues.put("version", version);// 版本号
				// The channel is whatever VersionHelps.getMeta returns for this meta-data key.
				String channel = VersionHelps.getMeta(getActivity(),
						"BaiduMobAd_CHANNEL");
				paramValues.put("channel", channel);// 渠道id
				String back_urlback = HttpConnectionHelps.post(
						paramValues, urls);
				// Here only null, "" and "0" count as an empty reply; failures are posted as 274.
				if (back_urlback == null || back_urlback.equals("")
						|| back_urlback.equals("0")) {
					Message msg = handler1.obtainMessage();
					msg.obj = "URL为空第一个不成功";
					msg.what = 274;
					handler1.sendMessage(msg);
				} else {
					// Success means split[0] is "0", which only happens when the server's code is
					// "0", since parseData_one passes the code through.
					String[] split = parseData_one(back_urlback).split(",", -1);
					if (split[0].equals("0")) {
						Message msg = handler1.obtainMessage();
						msg.what = 290;
						handler1.sendMessage(msg);

					} else {
						Message msg = handler1.obtainMessage();
						msg.what = 274;
						msg.obj = split[1];
						handler1.sendMessage(msg);

					}
				}

			}
		}.start();

	}

	// 返回后台注册数据
	public String parseData_one(String back_urlback) {
		String retn = "250,解析异常!!";

		try {
			JSONObject optJson = new JSONObject(back_urlback);
			String codess = optJson.getString("code");
			String desc = optJson.getString("desc");
			String aName = optJson.getString("data");

			// Unlike the other parsers, this one checks data before code and also treats "[]" and
			// "null" as empty.
			if (aName.equals("[]") || aName.equals("null") || aName.equals("") || aName.endsWith(" ")) {// 空的时候

				retn = "250,内容为空!!";
				return retn;
			}
			// registentity is read later by PreservationDatas when message 290 arrives.
			registentity = new Gson().fromJson(aName, RegistEntity.class);
			retn = codess + "," + desc;

		} catch (JSONException e) {

		}
		return retn;
	}

//保存数据到本地
	public void PreservationDatas() {
		// Writes the new account to the "USERS" prefs file and commits synchronously.
		SharedPreferences settings = getActivity().getSharedPreferences("USERS",
				getActivity().MODE_PRIVATE);// 创建出一个名字为USERS的存储文件，并得到editor对象
		SharedPreferences.Editor localr = settings.edit();
		localr.putString("userId", registentity.getUserId());
		localr.putString("token", registentity.getUserToken());
		localr.putString("userType", registentity.getUserType());

		// userType "1" marks the user logged in and "0" logged out; any other value leaves the
		// stored isLogin unchanged.
		if (registentity.getUserType().equals("1")) {
			localr.putBoolean("isLogin", true);
		} else if (registentity.getUserType().equals("0")) {
			localr.putBoolean("isLogin", false);
		}
		localr.commit();// 提交刷新数据
		// 提交成功以后再去更值改APPlication的名字
		application.setUserName(registentity.getUserName());
		MyApplication.setUserId(registentity.getUserId());

	}

	// 接收主界面发来的广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {// 接收到的意图Intent
			// Nothing happens without a network. Every broadcast must carry a non-null "data"
			// extra, or the getString(...).equals call throws.
			if (NetworkConnectedHelps.detect(getActivity())) {// 是否有网络
				if (intent.getExtras().getString("data").equals("0")) {// 网络可用时
					boolean isLogin = shareuser.getBoolean("isLogin", false);// 判断是否登录
					String userType = shareuser.getString("userType", "3");// 判断的是否是以游客的身份登陆
					// Guests are ignored for "0". Logged-in users get a cleared income list, the
					// rotation index reset to 1 and both requests reissued.
					if (!isLogin && userType.equals("3")) {// 如果不登录

					} else {// 登录
						if (uieList.size() != 0) {
							uieList.clear();
						}
						index = 1;
						openThread();
						openThread_2(preferences.getString("refreshTime", ""));
					}
				} else if (intent.getExtras().getString("data").equals("1")) {
					// "1" refetches both without checking login state.
					openThread();
					openThread_2(preferences.getString("refreshTime", ""));
				} else if (intent.getExtras().getString("data").equals("2")) {
					// "2", "3" and "4" all only stop the announcement rotation.
					handler1.removeMessages(0);
				} else if (intent.getExtras().getString("data").equals("3")) {
					handler1.removeMessages(0);
				} else if (intent.getExtras().getString("data").equals("4")) {
					handler1.removeMessages(0);
				}

			}
		}
	};
}
