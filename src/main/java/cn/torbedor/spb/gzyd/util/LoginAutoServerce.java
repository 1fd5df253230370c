/*
 * Runs an automatic login as a background service. On creation it reads the device IMEI, SIM
 * serial and subscriber ID into fields and into the application object, then listens for
 * connectivity changes. Whenever a network is available and the isLogin flag is false, a worker
 * thread posts these identifiers to the auto-login address and reports the outcome to a
 * main-thread Handler. Failures trigger at most two retries, counted by the field i. Success
 * stores the returned user in the USERS preferences, sends a local broadcast carrying the user
 * name or a guest label, and stops the service.
 */
package cn.torbedor.spb.gzyd.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.torbedor.spb.gzyd.entity.RegistEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.VersionHelps;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAutoServerce extends Service {
	
	private RegistEntity registentity = null;
	private String iccid,imei,imsi,version;
	/**
	 * Counts failure-driven attempts. Starting at 1, the 272 branch retries only while it is below
	 * 3, so at most two retries ever follow failures. Nothing resets it, including logins started
	 * by later connectivity events.
	 */
	private int i =1;
	/**
	 * Action of the local broadcast sent after a successful login; its "data" extra holds the user
	 * name or the guest label.
	 */
	public static final String action = "jason.broadcast.action";  
	private ConnectivityManager connectityManager;
	private NetworkInfo info;
	SharedPreferences shareuser;
	MyApplication application;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override  
	public void onCreate() {  
	        super.onCreate(); 
	        shareuser = UserPrefsHelps.getPrefs(LoginAutoServerce.this);
	        // Identifiers are read before the receiver is registered, because an attempt started
	        // by a connectivity broadcast sends these fields.
	        getNews();
	        IntentFilter mFilter = new IntentFilter();
	        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        // Every login attempt starts from this receiver; onDestroy unregisters it, so the
	        // registration must stay paired with that call.
	        registerReceiver(mReceiver, mFilter);
	}

	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectityManager.getActiveNetworkInfo();
				// A null NetworkInfo means there is no active network, so only an available
				// connection starts an attempt.
				if (info != null && info.isAvailable()) {
					if (shareuser.getBoolean("isLogin", false) == false) {
						openThread();
						SharedPreferences sharedPreferencecount = getSharedPreferences("count", MODE_PRIVATE);
						// The default of 1 means an absent "a" key also starts the lock service;
						// any other stored value skips it.
						int j = sharedPreferencecount.getInt("a", 1);
						if(j==1){
							Intent myIntent = new Intent();
							myIntent.setAction("com.feixun.hu.action.lockservice");
							// Setting the package turns the action-only intent into one aimed at
							// this app, which startService needs on Android 5.0 and later.
							myIntent.setPackage(getPackageName());
							startService(myIntent);
						}
					}
				}
			}
		}
	};

	
	@Override
	public  int onStartCommand(Intent intent, int flags, int startId) {  
	        return super.onStartCommand(intent, flags, startId);  
	}
	
	@Override  
	public void onDestroy() {  
	        super.onDestroy(); 
	        if(registentity!=null){
	        	registentity = null;
	        }
	        unregisterReceiver(mReceiver);
	}
	
	public void getNews() {
		application = (MyApplication) getApplicationContext();
		// The telephony getters can return null, for example when there is no SIM, and that null
		// is then put into the request map as is.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		application.setImei(imei);
		
		iccid = tm.getSimSerialNumber();
		application.setIccid(iccid);
		
		imsi = tm.getSubscriberId();
		application.setImsi(imsi);
		
		version ="1.0";
	}

	/**
	 * Each call starts a new thread, so attempts from connectivity events and from retries can
	 * overlap. Results come back only through handler messages: 288 for success, 272 for failure.
	 */
	public void openThread() {
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("iccid", iccid);
				paramValues.put("imei", imei);
				paramValues.put("imsi", imsi);
				paramValues.put("version", version);
				paramValues.put("channel",
						VersionHelps.getMeta(LoginAutoServerce.this, "BaiduMobAd_CHANNEL"));

				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlLoginAuto);
				// A null, empty or "0" reply counts as failure without being parsed.
				if (result != null && !result.equals("")&&!result.equals("0")) {

					// 解析
					String panber = parseData(result);
					// parseData always returns "code,desc", and the -1 limit keeps an empty
					// trailing part. For example, "0," gives ["0",""], so corde[1] always exists.
					String[] corde = panber.split(",", -1);
					if (corde[0].equals("0")) {// 全部成功
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {// 注册失败等原因
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = corde[1];
						handler.sendMessage(message);
					}
				} else {// URL为空第一个不成功
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				}
			}

		}.start();

	}
	
	
	
	/**
	 * Built during service construction on the main thread, so it binds to the main looper and
	 * messages from worker threads are handled there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				if(i<3){
					openThread();
					i++;
				}
				break;
			case 288:
				// A 288 message is sent only when parseData decoded non-empty data, so
				// registentity is set here. The user is saved before the broadcast goes out.
				PreservationDatas();
				Intent intent = new Intent(action);
				if(registentity.getUserType().equals("1")){
					intent.putExtra("data", application.getUserName());
				}else {
					intent.putExtra("data", "游客");
				}
				LocalBroadcastManager.getInstance(LoginAutoServerce.this).sendBroadcast(intent);
				// stopSelf leads to onDestroy, which clears the entity and unregisters the
				// receiver.
				stopSelf();
				break;
			}
		}
	};


	/**
	 * Runs on the worker thread. Empty, "[]", "null" or space-ended data gives "250,…", and a JSON
	 * error or a missing key leaves the default "250,…". Both send the caller down the failure
	 * path, and only non-empty data sets registentity.
	 */
	public String parseData(String result) {
		String corde = "250,解码异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String CorCode = jsonObject.getString("code");
			String Corlog = jsonObject.getString("desc");
			String content = jsonObject.getString("data");
			if(content.equals("[]") || content.equals("null")||content.equals("")||content.endsWith(" ")){
				corde = "250,内容为空!!";
			}else{
				Gson gson = new Gson();
				registentity = gson.fromJson(content, RegistEntity.class);
				corde = CorCode + "," + Corlog;
			}
			
		} catch (JSONException e) {
		}
		return corde;
	}
	
	/**
	 * Writes id, token and type to the USERS preferences. isLogin becomes true for type "1" and
	 * false for "0", and any other type leaves it unchanged. commit writes synchronously on the
	 * main thread.
	 */
	public void PreservationDatas() {
		SharedPreferences settings = getSharedPreferences("USERS", MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userId", registentity.getUserId());
		localEditor.putString("token", registentity.getUserToken());
		localEditor.putString("userType", registentity.getUserType());
		if(registentity.getUserType().equals("1")){
			localEditor.putBoolean("isLogin", true);
		}else if(registentity.getUserType().equals("0")){
			localEditor.putBoolean("isLogin", false);
		}
		localEditor.commit();
		MyApplication.setUserId(registentity.getUserId());
		application.setUserName(registentity.getUserName());
	}
	
	
}
