/*
 * Runs a background service that replaces the system keyguard with this app's own lock page and
 * keeps its advert and scape images fresh. onCreate disables the keyguard through a KeyguardLock,
 * registers a screen-off receiver and starts an advert download. On each screen-off, the "a" value
 * in the "count" preferences decides whether SuoPingActivity is shown or the keyguard is
 * re-enabled. Downloads run on plain threads that post signed requests and report back to the
 * handler by message code, so application-state changes, database writes and follow-up downloads
 * happen on the handler's thread. Message 4 repeats the advert download every ten minutes, and
 * onDestroy starts the service again.
 */
package cn.torbedor.spb.gzyd.lock;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.torbedor.spb.gzyd.entity.AdvertScreenEntity;
import cn.torbedor.spb.gzyd.entity.ScapeScreenEntity;
import cn.torbedor.spb.gzyd.entity.ToSpEntity;
import cn.torbedor.spb.gzyd.helps.DbHelps;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台运行服务
 * 关屏时解除系统锁屏并启动锁屏页，否则重新启用系统锁屏
 */
public class StarLockService extends Service{
	private static final boolean DBG = true;
	private static final String TAG = "FxLockService";


	/**
	 * Built once in onCreate with FLAG_ACTIVITY_NEW_TASK, which startActivity needs when it is
	 * called from a service context.
	 */
	private Intent mFxLockIntent = null;
	private KeyguardManager mKeyguardManager = null;
	/**
	 * A single lock created in onCreate; the disable in onStart and the receiver's disable and
	 * reenable all go through it, so a reenable undoes the earlier disables.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	/**
	 * Replaced by parseData_down on a worker thread and read afterwards by message 289, which
	 * saves it to the database and fetches each image.
	 */
	List<AdvertScreenEntity> adsc_1=null;//广告页
	private ScapeScreenEntity scapescreen=null;//景观页
	/**
	 * The scapes list from the last successful parseData_view; Pre, message 288 and getdata use
	 * only element 0.
	 */
	private List<ToSpEntity> spentity =null;//SP实体

	private MyApplication application;
	/**
	 * Sent as the advertNum request parameter; nothing in this class changes it from 0.
	 */
	private int advertNum=0;
	/**
	 * preferences is the "count" file whose int "a" chooses at screen-off between this lock page
	 * (1 or unset) and the system keyguard; shareuser supplies userId and token for request
	 * signing.
	 */
	SharedPreferences preferences,shareuser,preferences1;
	private boolean isLoop=true;
	private String imei;
	/**
	 * Gates the 500 ms follow-up message 5 after a successful advert download; nothing here sets
	 * it to false.
	 */
	private boolean flag=true;
	/**
	 * Sent unchanged as the wifi parameter in both requests.
	 */
	String wifi="1";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("TAG");
		// 解除系统锁屏
		mKeyguardLock.disableKeyguard();

		Log.d(TAG, "-->onCreate()");
		mFxLockIntent = new Intent(this, SuoPingActivity.class);
		mFxLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		application = (MyApplication) getApplicationContext();
		registerComponent();
		shareuser = UserPrefsHelps.getPrefs(this);

		// 下载广告数据
		openThread_down(advertNum);
	}

	// 系统每次调用比如startService()都能用到
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// isvff is set by message 272 after an advert download fails and cleared by 289 after one
		// succeeds, so scapes are fetched again on a start only after a failed advert download.
		if(application.isIsvff()){
			openThread_view();//景观页
		}

		if(handler!=null){
			// Message 4 repeats the advert download every 600000 ms (10 minutes) and re-arms
			// itself. Only one is kept waiting, so further starts do not add downloads.
			handler.removeMessages(4);
			handler.sendEmptyMessageDelayed(4,600000);
		}
		Log.d(TAG, "-->onStart()");

		// 如果系统锁屏启动，也去掉系统锁屏
		// The values are the screen-off receiver's: 1 or unset show this lock page.
		if (preferences.getInt("a", -1) == 1 || preferences.getInt("a", -1) == -1) {
			mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The lock from onCreate is kept, so the receiver can re-enable what it disabled.
			// 解除系统锁屏
			mKeyguardLock.disableKeyguard();
		}


		// The receiver from onCreate is replaced, not added again.
		unregisterComponent();
		registerComponent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "-->onDestroy()");
		// The receiver is removed first so the ending instance no longer reacts to screen-off; the
		// explicit package keeps the restart intent inside this app.
		unregisterComponent();
		// 退出服务时重新启动服务
		startService(new Intent().setAction("com.feixun.hu.action.lockservice")
				.setPackage(getPackageName()));
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "-->onBind()");
		return null;
	}

	// 以START_STICKY方式启动
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "-->onStartCommand()");

		// The base implementation calls onStart, so the download reset and receiver
		// re-registration there run on every start command.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}





	/**
	 * Registered for screen on, screen off and a music action, but acts only on screen off; "a" is
	 * read fresh each time, so a change takes effect at the next screen-off.
	 */
	private BroadcastReceiver mScreenOnOrOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mScreenOffReceiver-->" + intent.getAction());

			// 仅接收到关屏广播才进行锁屏页面的启动
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				String storagePath=Environment.getExternalStorageDirectory().getAbsolutePath();
				File file = new File(storagePath);
				//如果不是文件夹就删除
				if (!file.isDirectory()){
					file.delete();
				}

				// 准备解锁
				mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				// Example: a stored as 0 re-enables the keyguard and shows no lock page, while a
				// missing key reads as -1 and is handled like 1.
				int a=context.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("a", -1);
				if (a==1||a==-1) {
					// 解除系统锁屏
					mKeyguardLock.disableKeyguard();
					// 启动自己的锁屏页面
					startActivity(mFxLockIntent);
				}
				else{
					mKeyguardLock.reenableKeyguard();
				}
			}

		}
	};



	/**
	 * Created as a field while the service is built on the main thread, so its messages run there.
	 * 272 and 273 mark advert and scape failure, 289 and 288 their success, 4 the periodic
	 * download and 5 the post-download reset.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 272:
					application.setPc(0);
					openThread_view();
					application.setIsvff(true);
					break;
				case 273:
					application.setPv(0);
					break;
				case 289:
					application.setPc(100);
					application.setIsvff(false);
					try {
						// Every stored advert row is deleted before the new list is saved, so the
						// table then holds only the latest list.
						DbHelps.getUtils(application,"AdvertScreenEntity").deleteAll(DbHelps.getUtils(application,"AdvertScreenEntity").findAll(Selector.from(AdvertScreenEntity.class)));
						DbHelps.getUtils(StarLockService.this,"AdvertScreenEntity").saveOrUpdateAll(adsc_1);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Each advert's screen image is fetched by its own task; the callback only
					// prints a line.
					for (int i = 0; i < adsc_1.size(); i++) {
						final MyAsyncTask task = new MyAsyncTask(application, new ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener() {
							@Override
							public void onImageDownload(Bitmap bitmap, String imgUrl) {
								System.out.println("图片下载完了");
							}
						});
						task.execute(adsc_1.get(i).getScreenUrl());
					}

					if(flag){

						// Message 5 marks images as downloaded and moves the next periodic
						// download to ten minutes from now, dropping any message 4 already
						// waiting.
						handler.sendEmptyMessageDelayed(5, 500);
					}
					break;
				case 288://景观首页
					application.setPv(100);
					// Stores the first scape's URL before its image is fetched; both read spentity
					// element 0, which parseData_view has just set.
					Pre();
					MyAsyncTask task =new MyAsyncTask(application, new ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener() {
						@Override
						public void onImageDownload(Bitmap bitmap, String imgUrl) {

						}
					});
					task.execute(spentity.get(0).getScreenUrl().toString());
					break;

				case 4:
					openThread_down(advertNum);
					// Re-arming here makes the download repeat every ten minutes without further
					// start commands.
					handler.sendEmptyMessageDelayed(4,600000);
					break;

				case 5:
					application.setIamgedown("1");
					handler.removeMessages(4);
					handler.sendEmptyMessageDelayed(4,600000);
					break;
			}
		}
	};
	public void registerComponent() {
		Log.d(TAG, "registerComponent()");

		IntentFilter mScreenOnOrOffFilter = new IntentFilter();
		mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_ON);
		mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenOnOrOffFilter.addAction("com.phicomm.hu.action.music");
		registerReceiver(mScreenOnOrOffReceiver, mScreenOnOrOffFilter);
	}

	public void unregisterComponent() {
		Log.d(TAG, "unregisterComponent()");

		if (mScreenOnOrOffReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call from onStart relies on onCreate having registered it.
			unregisterReceiver(mScreenOnOrOffReceiver);
		}
	}

	//下载
	public void openThread_down(final int adnum) {
		new Thread() {
			public void run() {
				// The parameters are signed with the stored token before sign itself is added, so
				// sign is not part of its own input; a missing userId or token becomes the string
				// "null".
				HashMap<String, String> paramValues1 = new HashMap<String, String>();
				String advertNum1=String.valueOf(adnum);
				paramValues1.put("userId", shareuser.getString("userId", "null"));//用户ID

				paramValues1.put("advertNum", advertNum1);//广告数量
				paramValues1.put("wifi",wifi);
				paramValues1.put("version", "1.0");

				String sign = SignUtils.sign(paramValues1, shareuser.getString("token", "null"));//签名
				paramValues1.put("sign", sign);// 签名

				String result = HttpConnectionHelps.post(paramValues1, SaveUtil.urlLockAward);
				// An empty body or the literal "0" counts as failure and goes straight to 272
				// without parsing.
				if (result == null || result.equals("") || result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					// split with limit -1 keeps an empty trailing message; a desc containing a
					// comma is cut at its first comma in result1[1].
					String[] result1 = parseData_down(result).split(",", -1);
					// 解析成功
					if (result1[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = result1[1];
						handler.sendMessage(message);
					}
				}
			}
		}.start();

	}
	// 获取网络现有URL解析
	public String parseData_down(String result) {
		// Returns "code,desc" and sets adsc_1 only when code is "0" and data holds a non-empty
		// adverts array; every other case, including malformed JSON, gives code 250. Example:
		// {"code":"0","desc":"ok","data":{"adverts":[{…}]}} gives "0,ok", while the same with
		// "adverts":[] gives 250.
		String errcode = "250";
		String errmsg = "获取信息失败";
		try {
			JSONObject jsonObject = new JSONObject(result);
			errcode = jsonObject.getString("code");
			errmsg = jsonObject.getString("desc");
			if (errcode.equals("0")) {
				//先解析广告的
				String adve = jsonObject.getString("data");
				// getString on a nested object returns its JSON text, so an empty object compares
				// equal to "{}".
				if (adve.equals("{}") || adve.equals("")
						|| adve.endsWith(" ")) {
					errcode = "250";
					errmsg = "获取信息失败";
				} else {
					String adverts = jsonObject.getJSONObject("data").getString("adverts");
					if (adverts.equals("[]") || adverts.equals("null") || adverts.equals("") || adverts.endsWith(" ")) {
						errcode = "250";
						errmsg = "获取信息失败";
					} else {
						Gson gson = new Gson();
						adsc_1 = gson.fromJson(adverts, new TypeToken<List<AdvertScreenEntity>>() {}.getType());
					}
				}

			} else {
				errcode = "250";
				errmsg = "获取信息失败";
			}

		} catch (JSONException e1) {
			errcode = "250";
			errmsg = "获取信息失败";
		}
		return errcode + "," + errmsg;
	}


	//景观首页下载
	public void openThread_view() {
		new Thread() {
			public void run() {
				// The same signed request as the advert download, without advertNum, sent to the
				// scape list address; failures go to 273 and success to 288.
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));//用户ID

				paramValues.put("wifi",wifi);
				paramValues.put("version", "1.0");

				String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));//签名
				paramValues.put("sign", sign);// 签名

				String result = HttpConnectionHelps.post(paramValues, SaveUtil.urlScapeScreenList);
				if (result == null || result.equals("") || result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);

				} else {
					String[] result1 = parseData_view(result).split(",", -1);
					// 解析成功
					if (result1[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = result1[1];
						handler.sendMessage(message);

					}
				}
			}
		}.start();

	}




	public String parseData_view(String result) {
		// Unlike the advert parser, this maps the whole data object to ScapeScreenEntity and takes
		// spentity from its scapes; an empty or null scapes array gives 250 with its own message.
		String errcode = "250";
		String errmsg = "获取信息失败";
		try {
			JSONObject jsonObject = new JSONObject(result);
			errcode = jsonObject.getString("code");
			errmsg = jsonObject.getString("desc");

			if (errcode.equals("0")) {
				//解析景观数据
				String adverts = jsonObject.getString("data");
				if (adverts.equals("{}") || adverts.equals("")|| adverts.endsWith(" ")) {
					errcode = "250";
					errmsg = "获取信息失败";
				} else {
					String advert = jsonObject.getJSONObject("data").getString("scapes");
					if(advert.equals("[]")||advert.equals("null")){
						errcode = "250";
						errmsg = "解析异常!!";
					}else{
						Gson gson = new Gson();
						scapescreen=gson.fromJson(adverts, ScapeScreenEntity.class);
						spentity = scapescreen.getScapes();
					}
				}
			} else {
				errcode =  "250";
				errmsg = "获取信息失败";
			}

		} catch (JSONException e) {
			errcode = "250";
			errmsg = "获取信息失败";
		}
		return errcode + "," + errmsg;
	}

	public void Pre(){
		// Overwrites "bitmapurl" in the "PView" preferences with the first scape's URL; commit
		// writes synchronously on the calling thread, here the handler's.
		SharedPreferences settings = getSharedPreferences("PView", MODE_PRIVATE);
		SharedPreferences.Editor localEditor  =  settings.edit();
		localEditor.putString("bitmapurl", spentity.get(0).getScreenUrl());
		localEditor.commit();
	}

	List<ToSpEntity> spb=null;
	/**
	 * Reports whether any spb entry has the same screen URL as the first scape; spb and spentity
	 * must both be set before the call.
	 */
	public boolean getdata(){
		for(ToSpEntity enti:spb){
			if(enti.getScreenUrl().equals(spentity.get(0).getScreenUrl())){
				return true;
			}
		}
		return false;
	}

}
