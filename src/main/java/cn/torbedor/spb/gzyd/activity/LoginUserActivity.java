/*
 * Logs a user in with a phone number, password and SMS code, and also requests that code. Both
 * paths check the input on the UI thread, then start a worker thread that posts a form through
 * HttpConnectionHelps. The worker parses the JSON reply into a "code,desc" string and sends a
 * message to the handler, which updates the screen on the main thread. A successful login leaves
 * registentity filled by parseData; the handler then saves it to preferences and opens
 * MainActivity. Device identifiers are read in onCreate by getNews and are sent with each login
 * request.
 */
package cn.torbedor.spb.gzyd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.RegistEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserActivity extends Activity implements
		android.view.View.OnClickListener {
	
	private EditText account;
	private EditText password;
	private EditText code;
	
	private Button clean ;
	private Button login ;
	private Button newuser ;
	private Button forgetpassword ;
	private TextView mRegisterSms;
	private String logphonnenum;
	private String logpassword;
	private String checkCode;
	private String version;
	private RegistEntity registentity =null;
	private String imei;
	
	private String iccid;
	
	private String imsi;
	MyApplication application;
	SharedPreferences shareuser;
	Bitmap mBgBitmap = null;
	
	
	/**
	 * Created on the main thread, so its messages are handled there and workers never touch views
	 * directly. msg.what picks the outcome: 273 and 272 show a toast, 288 finishes login, and 289
	 * starts the SMS countdown.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Shows fixed text and ignores msg.obj, even when openThread_1 has placed a server or
			// network message there.
			case 273:
				String viewcode = "获取验证码失败，请稍后再试";
				Toast.makeText(LoginUserActivity.this, viewcode,
						Toast.LENGTH_SHORT).show();
				break;
			case 272:
				String viewString = (String) msg.obj;
				Toast.makeText(LoginUserActivity.this, viewString,
						Toast.LENGTH_SHORT).show();
				break;
			case 288:
				// Must run before startActivity so MainActivity finds the saved session. It reads
				// registentity, which parseData set on the worker thread before this message was
				// sent.
				PreservationDatas();
				Intent intent =new Intent(LoginUserActivity.this,MainActivity.class);
				application.exitmain();
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			case 289:
				myTime.start();
				handler.sendEmptyMessageDelayed(1, 60000);
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Runs for 180 s and ticks every second. The label shows whole seconds left, for example
	 * 179400 ms / 1000 = "179s". The link stays unclickable until onFinish restores it.
	 */
	CountDownTimer myTime = new CountDownTimer(180000, 1000) {
		public void onTick(long millisUntilFinished) {
			mRegisterSms.setClickable(false);
			mRegisterSms.setText(millisUntilFinished / 1000 + "s");
		}

		public void onFinish() {
			mRegisterSms.setClickable(true);
			mRegisterSms.setText("获取验证码");
		}
	};
	
	/**
	 * onCreate 用来初始化 activity
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, which is why this
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat) onward, so the window changes are
		// made only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = this.getWindow();
			//设置透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_loginuser);
		// application must be assigned before getNews, because getNews copies the device
		// identifiers into it.
		application = MyApplication.getInstance();
		application.addLoginActivity(this);
		shareuser = UserPrefsHelps.getPrefs(this);
		getNews();
		initView();
	}
	
	/**
	 * Persists the session in the private "USERS" prefs from registentity. commit()
	 * writes synchronously, so the values are stored before MainActivity starts.
	 */
	public void PreservationDatas(){
		SharedPreferences settings = this.getSharedPreferences("USERS",
				MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userId", registentity.getUserId());
		localEditor.putString("token", registentity.getUserToken());
		localEditor.putBoolean("isLogin", true);
		localEditor.putString("phoneNum", logphonnenum);
		localEditor.putString("userType", "1");
		localEditor.commit();
		application.setUserName(registentity.getUserName());
		MyApplication.setUserId(registentity.getUserId());
	}

	private void initView() {
		LinearLayout lin = (LinearLayout) findViewById(R.id.login_lin);
		// Kept in a field so that onDestroy can recycle the bitmap.
		mBgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.dise);
		lin.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
		account = (EditText) findViewById(R.id.login_edit1);
		password = (EditText) findViewById(R.id.login_edit2);
		code = (EditText) findViewById(R.id.login_edit3);
		mRegisterSms = (TextView) findViewById(R.id.login_tv);
		mRegisterSms.setOnClickListener(this);
		clean = (Button) findViewById(R.id.login_button1);
		login = (Button) findViewById(R.id.login_button2);
		forgetpassword = (Button) findViewById(R.id.login_button3);
		newuser = (Button) findViewById(R.id.login_button4);
		forgetpassword.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginUserActivity.this,FindPassWordActivity.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				
			}
		});
		clean.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Clears only the account field; the password and code fields keep their text.
				account.setText("");
			}
		});
		newuser.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginUserActivity.this,
						ZhuceActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		login.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// These fields are written here on the UI thread before the worker starts, and the
				// worker reads them when it builds the request.
				logphonnenum = account.getText().toString().trim();
				logpassword = password.getText().toString().trim();
				checkCode = code.getText().toString().trim();
				if (TextUtils.isEmpty(logphonnenum)) {
					Toast.makeText(LoginUserActivity.this, "请输入账号",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!MatchingHelps.isMobileNo(logphonnenum)) {
					Toast.makeText(LoginUserActivity.this, "你输入的账号格式不正确",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(logpassword)) {
					Toast.makeText(LoginUserActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (logpassword.length() <= 4 || logpassword.length() >= 15) {
					Toast.makeText(LoginUserActivity.this, "输入的密码长度应为4到15位之间",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (TextUtils.isEmpty(checkCode)) {
					Toast.makeText(LoginUserActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The network check runs first, so no thread is started while offline.
					useOpenThreadafter();
				}
			}
		});
	}
	
	/**
	 * 获取手机的信息
	 */
	public void getNews() {
		// The TelephonyManager getters need phone-state permission and can return null, for
		// example when no SIM is present. The values are kept both here and in the application.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		application.setImei(imei);
		iccid = tm.getSimSerialNumber();
		application.setIccid(iccid);
		imsi = tm.getSubscriberId();
		application.setImsi(imsi);
	}
	
	public void useOpenThreadafter() {
		if (!NetworkConnectedHelps.detect(LoginUserActivity.this)) {
			Toast.makeText(LoginUserActivity.this, "当前网络异常", Toast.LENGTH_SHORT)
					.show();
		} else {
			openThread();
		}
	}
	/**
	 * 线程的开启
	 */
	public void openThread() {
		new Thread() {
			public void run() {
				Looper.prepare();
				
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("phoneNum", logphonnenum);
				paramValues.put("password", logpassword);
				paramValues.put("checkCode", checkCode);
				paramValues.put("iccid", iccid);
				paramValues.put("imei", imei);
				paramValues.put("imsi", imsi);
				paramValues.put("version" , version);
				// A null, empty or "0" reply is treated as the server being unreachable.
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urllogin);
				Message message = handler.obtainMessage();
				if (result != null && !result.equals("") && !result.equals("0")) {

					// The limit of -1 keeps trailing empty fields, so "0," yields ["0", ""]. Only
					// the text up to the next comma reaches results[1]; for example "1,bad,retry"
					// yields "bad".
					String[] results = parseData(result).split(",", -1);

					// "0" is the only code that sends 288, and parseData only returns a real "0"
					// after it has filled registentity.
					if (results[0].equals("0")) {
						message.what = 288;
						handler.sendMessage(message);
					} else {
						message.what = 272;
						message.obj = results[1];
						handler.sendMessage(message);
					}
				} else {
					message.obj = "抱歉，当前无法访问！！";
					message.what = 272;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Turns the reply into "code,desc". Code "1" returns at once without looking at data. For
	 * other codes the data field is read as text; empty-looking data gives "250,...", and anything
	 * else is parsed by Gson into registentity. For example, {"code":"0","desc":"ok","data":{...}}
	 * returns "0,ok". A missing key or malformed JSON keeps the "250,..." default.
	 */
	public String parseData(String result) {
		String str = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if ("1".equals(code)) {
				str = code + "," + desc;
			} else {
				String adverts = jsonObject.getString("data");
				if (adverts.equals("[]") || adverts.equals("null") || adverts.equals("") || adverts.endsWith(" ")) {
					str = "250,抱歉，当前访问无效!!";
				} else {
					Gson gson = new Gson();
					registentity = gson.fromJson(adverts, RegistEntity.class);
					str = code + "," + desc;
				}
			}
		} catch (JSONException ex) {
		}
		return str;
	}
	
	/**
	 * Back finishes this screen and consumes the event; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	

	protected void onDestroy() {
		// Drops the parsed login result together with the screen.
		if (registentity != null) {
			registentity = null;
		}
		// Frees the background bitmap decoded in initView. The null check and the isRecycled check
		// stop a second recycle.
		if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Read on every click, because openThread_1 sends the current phone number. The SMS code
		// field is not needed for this request.
		logphonnenum = account.getText().toString().trim();
		logpassword = password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_tv:
			if (TextUtils.isEmpty(logphonnenum)) {
				Toast.makeText(LoginUserActivity.this, "请输入账号",
						Toast.LENGTH_SHORT).show();
			} else if (!MatchingHelps.isMobileNo(logphonnenum)) {
				Toast.makeText(LoginUserActivity.this, "你输入的账号格式不正确",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(logpassword)) {
				Toast.makeText(LoginUserActivity.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else if (logpassword.length() <= 4 || logpassword.length() >= 15) {
				Toast.makeText(LoginUserActivity.this, "输入的密码应为4到15位之间",
						Toast.LENGTH_SHORT).show();
			} else {
				// Needs a valid phone number and password but no SMS code, since this request is
				// what obtains one.
				openThread_1();
			}
			break;
		default:
			break;
		}
	}
	
	private void openThread_1() {
		new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				Looper.prepare();
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("phoneNum", logphonnenum);
				// codeType and version are fixed here, not taken from the version field.
				paramValues.put("codeType", "4");
				paramValues.put("version", "1.0");
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlGetVersion);
				// Uses the same unreachable test as login. Every failure posts 273, which shows
				// fixed text.
				if (result != null && !result.equals("") && !result.equals("0")) {
					String[] results = parseData_1(result).split(",", -1);
					if (results[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = results[1];
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * Unlike parseData, this only pulls out code and desc and never reads data or touches
	 * registentity. A missing key or malformed JSON gives "250,...", which leads to the failure
	 * toast.
	 */
	protected String parseData_1(String result) {
		String str = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			str = code + "," + desc;
		} catch (JSONException ex) {

		}
		return str;
	}
	
}
