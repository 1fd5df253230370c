/*
 * Runs the app's main screen: a sliding drag menu with a profile header and a five-entry menu
 * list, beside a content area where a bottom bar swaps among the fragments held in listfra.
 * onCreate builds the drag layout, reads the user preferences, wires the views, creates the four
 * fragments and adds the first to main_lin. It also stores the device identifiers on the shared
 * application object and, when no network is detected, starts a login service and listens locally
 * for its reply. Tab taps go through switchContent and send a local actionsto broadcast whose
 * "data" extra is a tab code. Back uses a two-second double-press window; on exit, and in
 * onDestroy, the lock service starts if the saved "a" value in "count" is 1.
 */
package cn.torbedor.spb.gzyd.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.fra.MainFragment1;
import cn.torbedor.spb.gzyd.fra.MainFragment2;
import cn.torbedor.spb.gzyd.fra.MainFragment3;
import cn.torbedor.spb.gzyd.fra.MainFragment4;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.view.DragLayout;
import cn.torbedor.spb.gzyd.view.MyRelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.framework.utils.UIHandler;

/**
 * 
 * 文件名：MainActivity.java 
 * 描述：主界面Activity
 */
public class MainActivity extends FragmentActivity {

	private ImageView imagetop;// 备用(没用)
	/**
	 * Shows the logged-in user name, "游客" for guest mode, or the "data" text sent back by the
	 * login service.
	 */
	private TextView texttop; // 头像下的文字
	// 广播
	public static String actionsto="jason.broadcast.action.a";
	/** 装载话题和推荐的listview **/
	private ListView lv;
	/** DragLayout的值 **/
	private DragLayout dl;
	/** 滑动item **/
	private MyRelativeLayout mMainContent;
	/** 折叠菜单下的linearlayou **/
	private LinearLayout no_ll1;
	/** 里面的邮箱 **/
	private Button no_tv_mail;
	// 头部的listview
	private ListView listView;
	// 底部的4个按钮(linearlayout)
	private LinearLayout imgbtn1, imgbtn2, imgbtn3, imgbtn4;
	// 记录加载的当前Fragment
	private Fragment mFragment = null;
	// 记录装载的数据
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	// 装载fragment的list
	private List<Fragment> listfra = null;
	// 退出的标记位
	private boolean isAppExit;
	// 底部按钮的textview
	private TextView tv1, tv2, tv3, tv4;
	// 底部按钮的imgaeview;
	private ImageView iv1, iv2, iv3, iv4;
	// 登陆的intent
	private Intent intetLogin;
	/**
	 * Shared application singleton: it receives the three device identifiers and supplies the user
	 * name for the header.
	 */
	MyApplication application;
	// 偏好
	SharedPreferences shareuser/* 是否登陆成功皆有这个偏好设置 */, preferences/* 锁图片 */;
	// 记录锁图片 ,1打开状态
	int openlock;
	public File file = null;
	/**
	 * Decoded in initDragLayout as the drag layout background and recycled in onDestroy.
	 */
	Bitmap mBgBitmap = null;
	/**
	 * Created only when no network is detected at startup, so onDestroy must check it for null
	 * before unregistering.
	 */
	BroadcastReceiver broadcastReceivers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// From API 19 the status bar is translucent and the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			 getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			 
			// 软键盘弹出时平移布局
			 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}   
		setContentView(R.layout.activity_main);
		application = MyApplication.getInstance();
		application.addLoginActivity(this);
		
		// The transaction is opened here, but the add waits until init() has filled listfra.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// 初始化折叠layout
		initDragLayout();
		// Must be set before initView, which reads "isLogin" and "userType" from it.
		shareuser = UserPrefsHelps.getPrefs(this);
		// 初始化2层级的控件
		initView();
		// 装载2级的fragment
		init();
		// 装载首页面fragment的最原始的视图"内容"
		transaction.add(R.id.main_lin, listfra.get(0));
		// The same fragment is recorded as mFragment so that the first switchContent call has
		// something to hide.
		transaction.commit();
		// 标记Fragment
		mFragment = listfra.get(0);

		// 保存设备信息
		getNews();
		// 如果没有网络动态注册一个广播,并启动登陆的后台,并且退出的时候销毁
		if (!NetworkConnectedHelps.detect(this)) {
			// intetLogin is kept as a field so that AppExit and onDestroy can stop this same
			// service later.
			intetLogin = new Intent();
			intetLogin.setAction("com.action.loginautoserverce");
			intetLogin.setPackage(getPackageName());
			startService(intetLogin);
			broadcastReceivers = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Puts the service's "data" text in the header, then passes code "1" on
					// actionsto to its local listeners.
					texttop.setText(intent.getExtras().getString("data"));
					Intent intents = new Intent(actionsto);
					intents.putExtra("data", "1");
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intents);
				}
			};
			IntentFilter filter = new IntentFilter(
					"jason.broadcast.action");
			// Local registration only; onDestroy unregisters it.
			LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceivers, filter);
		}

		preferences = getSharedPreferences("count", Context.MODE_PRIVATE);
		// Defaults to 1 when "a" was never saved, so the lock service starts on exit unless 0 has
		// been stored.
		openlock = preferences.getInt("a", 1);
		
		// 生成图片路径
		initImagePath();
		// Must run after initView and init, because the handlers use the bottom views and listfra.
		tclick();
	}

	private String imsi;
	private String iccid;
	private String imei;

	// 保存imsi iccid imei
	public void getNews() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each identifier is read from TelephonyManager and copied straight onto application.
		imei = tm.getDeviceId();
		application.setImei(imei);
		iccid = tm.getSimSerialNumber();
		application.setIccid(iccid);
		imsi = tm.getSubscriberId();
		application.setImsi(imsi);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 
	 * 功能：退出程序释放内存空间
	 */
	@Override
	protected void onDestroy() {
		// Clears caches, lists and references, unregisters the receiver, and may restart the lock
		// service before super.onDestroy.
		System.gc();
		ImageLoader.getInstance().clearMemoryCache();
		dl.destroyDrawingCache();
		if (list.size() != 0) {
			list.clear();
		}
		if (listfra != null) {
			listfra.clear();
		}
		if (mFragment != null) {
			mFragment = null;
		}
		if (broadcastReceivers!=null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceivers);
		}
		// Uses the value read in onCreate; AppExit reads the preference again instead.
		if (openlock == 1) {
			Intent intent = new Intent();
			intent.setAction("com.feixun.hu.action.lockservice");
			intent.setPackage(getPackageName());
			startService(intent);
		}
		// 退出登陆后台
		if (!NetworkConnectedHelps.detect(this) && intetLogin != null) {
			stopService(intetLogin);
		}

		if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
	
		if (file!=null) {
			
			file=null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 功能：初始化折叠drage
	 */
	private void initDragLayout() {

		// Dragging is on at start; tabs 2–4 turn it off and tab 1 turns it back on.
		dl = (DragLayout) findViewById(R.id.no_dl);
		dl.setDrag(true);// 可以拖动

		// 菜单的背景颜色
		// 背景图要使用decodeResource获取bitmap设置setbackgroud,否则大图加载有bug
		mBgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.beijing);
		dl.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
		// 移动item的背景和linearlayou
		mMainContent = (MyRelativeLayout) findViewById(R.id.mainContent);
		// The main content view gets a reference to the drag layout it sits in.
		mMainContent.setDragLayout(dl);

		// All three callbacks are empty, so drag events start no actions here.
		dl.setOnLayoutDragingListener(new DragLayout.OnLayoutDragingListener() {

			@Override
			public void onOpen() {

			}

			@Override
			public void onDraging(float percent) {

			}

			@Override
			public void onClose() {

			}
		});
	}

	private void initView() {
		imgbtn1 = (LinearLayout) findViewById(R.id.buy_imgbtn1);
		imgbtn2 = (LinearLayout) findViewById(R.id.buy_imgbtn2);
		imgbtn3 = (LinearLayout) findViewById(R.id.buy_imgbtn3);
		imgbtn4 = (LinearLayout) findViewById(R.id.buy_imgbtn4);

		tv1 = (TextView) findViewById(R.id.menu_tv1);
		tv2 = (TextView) findViewById(R.id.menu_tv2);
		tv3 = (TextView) findViewById(R.id.menu_tv3);
		tv4 = (TextView) findViewById(R.id.menu_tv4);

		// 邮箱
		no_ll1 = (LinearLayout) findViewById(R.id.no_ll1);
		no_tv_mail = (Button) findViewById(R.id.no_tv_mail);

		// 图标
		iv1 = (ImageView) findViewById(R.id.menu_iv1);
		iv2 = (ImageView) findViewById(R.id.menu_iv2);
		iv3 = (ImageView) findViewById(R.id.menu_iv3);
		iv4 = (ImageView) findViewById(R.id.menu_iv4);

		// 头像
		imagetop = (ImageView) findViewById(R.id.no_iv_bottom);
		texttop = (TextView) findViewById(R.id.no_touxiang);

		// A logged-in user shows the stored name; otherwise userType "0" (default "3") shows "游客";
		// any other type keeps the layout's text.
		if (shareuser.getBoolean("isLogin", false)) {

			texttop.setText(application.getUserName());

		} else if (shareuser.getString("userType", "3").equals("0")) {// 游客登陆的模式
			texttop.setText("游客");

		}
		// 话题
		lv = (ListView) findViewById(R.id.no_lv);
		// 获取数据
		getdatas();

		// Each map's "images" and "news" values go to simple_image and simple_text, so getdatas
		// must have filled list before this.
		lv.setAdapter(new SimpleAdapter(this, list, R.layout.simple_item,
				new String[] { "images", "news" }, new int[] {
						R.id.simple_image, R.id.simple_text }));
		// 登陆
		no_ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the login screen with a fade only when not logged in; otherwise it just
				// shows a toast.
				if (!shareuser.getBoolean("isLogin", false)) {

					Intent intent = new Intent(MainActivity.this,
							LoginUserActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {

					Toast.makeText(MainActivity.this, "当前已登录，无需在登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent intent = new Intent(MainActivity.this,
						AddActivity.class);

				Bundle bundle = new Bundle();
				// Positions follow getdatas order: 0 (会员) shows a toast, 3 (推荐) opens sharing, and
				// 1, 2 and 4 open AddActivity with "position" set; tapping 设置 sends 2.
				switch (position) {
				case 0:
					Toast.makeText(MainActivity.this, "即将上线，敬请期待",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 3:
					showShare();
					break;
				case 4:
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 
	 * 功能：点击事件
	 */
	public void tclick() {
		// Tab 1 shows listfra[0], turns dragging back on and broadcasts "0" after the switch.
		imgbtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.setDrag(true);
				switchContent(listfra.get(0));
				iv1.setBackgroundResource(R.drawable.caifu_down);
				tv1.setTextColor(Color.parseColor("#ff6d01"));
				iv2.setBackgroundResource(R.drawable.taojin_on);
				tv2.setTextColor(Color.parseColor("#bdbdbd"));
				iv3.setBackgroundResource(R.drawable.gunagjie_on);
				tv3.setTextColor(Color.parseColor("#bdbdbd"));
				// 发送广播
				Intent intent=new Intent(actionsto);
				intent.putExtra("data", "0");
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
			}
		});
		// Tab 2 broadcasts "2" before switching to listfra[2] (MainFragment3); iv4 and tv4 are
		// never restyled.
		imgbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.setDrag(false);
				// 先发送广播,再切换
				Intent intent=new Intent(actionsto);
				intent.putExtra("data", "2");
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
				switchContent(listfra.get(2));
				iv2.setBackgroundResource(R.drawable.taojin_dowm);
				tv2.setTextColor(Color.parseColor("#ff6d01"));
				iv1.setBackgroundResource(R.drawable.caifu_on);
				tv1.setTextColor(Color.parseColor("#bdbdbd"));
				iv3.setBackgroundResource(R.drawable.gunagjie_on);
				tv3.setTextColor(Color.parseColor("#bdbdbd"));
			}
		});
		// Tab 3 broadcasts "3" before switching to listfra[1] (MainFragment2).
		imgbtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dl.setDrag(false);
				// 先发送广播,再切换
				Intent intent=new Intent(actionsto);
				intent.putExtra("data", "3");
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
				switchContent(listfra.get(1));
				iv3.setBackgroundResource(R.drawable.guangjie_down);
				tv3.setTextColor(Color.parseColor("#ff6d01"));
				iv1.setBackgroundResource(R.drawable.caifu_on);
				tv1.setTextColor(Color.parseColor("#bdbdbd"));
				iv2.setBackgroundResource(R.drawable.taojin_on);
				tv2.setTextColor(Color.parseColor("#bdbdbd"));
			}
		});
		// Tab 4 only turns off dragging and shows a toast, so listfra[3] is never shown from here.
		imgbtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dl.setDrag(false);

				Toast.makeText(MainActivity.this, "即将上线，敬请期待",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 
	 * 功能：显示fragment
	 */
	public void switchContent(Fragment to) {
		// Does nothing when the target is already current; fragments are hidden, not removed, so
		// each keeps its state and is added only the first time.
		if (mFragment != to) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction sft = manager.beginTransaction();
			if (!to.isAdded()) {
				sft.hide(mFragment).add(R.id.main_lin, to).commit();
			} else {
				sft.hide(mFragment).show(to).commit();
			}
			mFragment = to;
		}
	}

	/**
	 * 
	 * 功能：初始化fragmnt
	 */
	public void init() {
		// The order sets the indices that the tab handlers and onCreate use.
		listfra = new ArrayList<Fragment>();
		// 第1个fragment
		MainFragment1 mainfra1 = new MainFragment1();
		listfra.add(mainfra1);
		// 第2个fragment
		MainFragment2 mainfra2 = new MainFragment2();
		listfra.add(mainfra2);
		// 第3个fragment
		MainFragment3 mainfra3 = new MainFragment3();
		listfra.add(mainfra3);
		// 第4个fragment
		MainFragment4 mainfra4 = new MainFragment4();
		listfra.add(mainfra4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back skips super, so the activity does not finish unless AppExit finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 记录退出
	 */
	public void AppExit() {

		// The first press sets the flag and posts message 1 for 2000 ms later, which clears it; a
		// press at 1.5 s exits, but one at 2.5 s shows the toast again.
		if (!isAppExit) {
			isAppExit = true;
			Toast.makeText(this, "再按一次, 退出应用程序! ", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(1, 2000);
		} else {

			// 退出登陆后台
			if (!NetworkConnectedHelps.detect(this) && intetLogin != null) {
				stopService(intetLogin);
			}
			// 读取偏好
			int openlock = preferences.getInt("a", 1);
			// 清除内存
			System.gc();
			// finish() only schedules teardown, so the lock service start and cache clearing below
			// still run.
			finish();
			if (openlock == 1) {
				Intent intent = new Intent();
				intent.setAction("com.feixun.hu.action.lockservice");
				intent.setPackage(getPackageName());
				startService(intent);
			}
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper; only what
	 * == 1 does anything.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				isAppExit = false;
				break;

			default:
				break;
			}

		}

	};

	/**
	 * 
	 * 功能：装载话题数据
	 */
	public void getdatas() {

		// 图片文件
		int[] images = { R.drawable.huiyuannews, R.drawable.gerennews,
				R.drawable.shezhinews, R.drawable.tuijiannews,
				R.drawable.guanyunews };
		// 图片下的文字
		String[] news = { "会员", "个人信息", "设置", "推荐", "关于" };

		// images and news are parallel five-item arrays; index i pairs an icon with its label.
		for (int i = 0; i < news.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("images", images[i]);
			map.put("news", news[i]);
			list.add(map);
		}

	}

	private void showShare() {
		// The SDK init and UIHandler.prepare come before the share dialog is built.
		ShareSDK.initSDK(this);
		
		UIHandler.prepare();
		
		
		// One URL from SaveUtil.urlhost is used for the title link, the shared link and the site
		// link.
		String url =SaveUtil.urlhost+ "/productDesc";
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		 oks.setTitle("推荐");
		 oks.setTitleUrl(url);
		 oks.setText("指尖上的红包，一大波现金红包等你来拿，赶快下载开始赚钱吧！");
		 // TEST_IMAGE is null if initImagePath failed.
		 oks.setImagePath(TEST_IMAGE);
		 oks.setUrl(url);
		 oks.setComment("");
		 oks.setSite(getString(R.string.app_name));
		 oks.setSiteUrl(url);
		// 启动分享GUI
		 oks.show(this);

	}
	
	private void initImagePath() {
		try {
			// Uses external storage when mounted and present, otherwise the app's files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/pic.png";
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()+ "/pic.png";
			}
			File file = new File(TEST_IMAGE);
			// The PNG is written only once; an existing file at the path is reused as it is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	/**
	 * Static, so each new instance overwrites it in onCreate through initImagePath.
	 */
	public static String TEST_IMAGE;
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	//接口暴露给主界面让其可以点头像打开菜单
	public void openMenu(){
		// Does nothing if called before initDragLayout has set dl.
		if (dl!=null) {
			dl.open(); 
	
		}
		
	}
	
}
