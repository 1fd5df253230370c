/*
 * Resets an account password over HTTP in two steps: first request an SMS check code for a phone
 * number, then submit the phone number, new password and code. onClick validates the fields on the
 * UI thread and starts a worker thread (openThread, or Commit after a network check). The worker
 * posts form parameters through HttpConnectionHelps and parses the JSON reply into a "code,desc"
 * string. Each worker reports back to the handler field by message code, which shows a toast or
 * starts the 180-second resend countdown. The inputs are copied into fields before a thread
 * starts, and the thread reads them from there.
 */
package cn.torbedor.spb.gzyd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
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
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class FindPassWordActivity extends Activity implements View.OnClickListener{
	private LinearLayout back,lin;
	private EditText account,newpassword,Coder;
	private Button clean,complete;
	private TextView mRegisterSms;
	private String phoneNum,Password,CheckCode;
	Bitmap mbitmap=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_findpassword);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss=(LinearLayout)findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(FindPassWordActivity.this);
			linss.setLayoutParams(linearParams);  
		}
		
		initView();
	}
	private void initView() {
		lin=(LinearLayout)findViewById(R.id.find_lin);
		// The background is decoded into mbitmap so that onDestroy can recycle it.
		// setBackgroundDrawable is the older call and still works on later API levels.
		mbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.dise);
		lin.setBackgroundDrawable(new BitmapDrawable(mbitmap));
		back=(LinearLayout)findViewById(R.id.back);
		account=(EditText)findViewById(R.id.find_edit1);
		newpassword=(EditText)findViewById(R.id.find_edit2);
		Coder=(EditText)findViewById(R.id.find_edit3);
		mRegisterSms=(TextView)findViewById(R.id.find_tv);
		clean=(Button)findViewById(R.id.find_button1);
		complete=(Button)findViewById(R.id.find_button2);
		
		clean.setOnClickListener(this);
		complete.setOnClickListener(this);
		mRegisterSms.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.find_button1:
			// Clears only the account field; the password and code are left as typed.
			account.setText("");
			break;
			case R.id.find_tv:
				phoneNum=account.getText().toString().trim();
				Password=newpassword.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty account, phone format
				// via MatchingHelps.isMobileNo, empty password, then length. Unlike the submit
				// button, this path needs no check code and does no network check before starting
				// the request.
				if(TextUtils.isEmpty(phoneNum)){
					Toast.makeText(FindPassWordActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
				}else{
					boolean r=MatchingHelps.isMobileNo(phoneNum);
					if(r==false){
						Toast.makeText(FindPassWordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();	
					}else{
						if(TextUtils.isEmpty(Password)){
							Toast.makeText(FindPassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
						}else{
							// Accepts lengths 5 to 14 inclusive; for example, a 4-character or
							// 15-character password is rejected.
							if(Password.length()>4&&Password.length()<15){
								openThread();					
							}else{
								Toast.makeText(FindPassWordActivity.this, "输入的密码长度需在4到15位之间", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			
			break;
			case R.id.find_button2:
				phoneNum=account.getText().toString().trim();
				Password=newpassword.getText().toString().trim();
				CheckCode=Coder.getText().toString().trim();
				if(TextUtils.isEmpty(phoneNum)){
					Toast.makeText(FindPassWordActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
				}else{
					boolean r=MatchingHelps.isMobileNo(phoneNum);
					if(r==false){
						Toast.makeText(FindPassWordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();	
					}else{
						if(TextUtils.isEmpty(Password)){
							Toast.makeText(FindPassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
						}else{
							if(Password.length()>4&&Password.length()<15){
								if(TextUtils.isEmpty(CheckCode)){
									Toast.makeText(FindPassWordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
								}else{
									// Reached only when all four fields pass, including a
									// non-empty check code.
									checknet();
								}
							}else{
								Toast.makeText(FindPassWordActivity.this, "输入的密码长度需在4到15位之间", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}	
				break;
		
		}
	}
	protected void PreservationDatas() {
		SharedPreferences settings = getSharedPreferences("FIND", MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("newPassword","Password");
		localEditor.commit();
	}	
	/**
	 * Runs the reset request only when NetworkConnectedHelps reports a connection; otherwise a
	 * toast is shown and nothing is sent.
	 */
	private void checknet() {
		if (NetworkConnectedHelps.detect(FindPassWordActivity.this)) {
			Commit();	
		}else{
			Toast.makeText(FindPassWordActivity.this, "当前网络异常", Toast.LENGTH_SHORT).show();
		}
	}
	private void Commit() {
		new Thread(){
			public void run() {
				// Prepares a Looper for this worker thread. Replies are still handled on the main
				// thread, because handler was created there when the activity was constructed.
				Looper.prepare();
				Map<String, String> paramValues=new HashMap<String,String>();
				paramValues.put("phoneNum", phoneNum);
				paramValues.put("newPassword", Password);
				paramValues.put("checkCode", CheckCode);
				paramValues.put("version", "1.0");
				Log.v("&&&&&&&&&&", "----------paramValues="+paramValues.keySet());
				String result=HttpConnectionHelps.post(paramValues, SaveUtil.urlFindPersonalPassword);
				Log.v("&&&&&&&&&&", "----------result="+result);

				Message message=handler.obtainMessage();
				// A null, empty or "0" result from the HTTP helper is treated as no reply and
				// reported as a 0x110 failure toast.
				if(result!=null&&!result.equals("")&&!result.equals("0")){
					String results=parseData(result);
					// Limit -1 keeps trailing empty pieces, so "0," still yields two elements. A
					// desc containing commas is cut at the first one: for example, "1,bad,input"
					// gives res[1]="bad".
					String res[]=results.split(",", -1);
					// Server code "0" means success (0x120). Any other code, including the "250"
					// fallback from parseData, shows desc via 0x110.
					if(res[0].equals("0")){
						message.what=0x120;
						handler.sendMessage(message);

					}else{
						message.what=0x110;
						message.obj=res[1];
						handler.sendMessage(message);
					}
				}else{
					message.obj="抱歉，当前无法访问！！";
					message.what=0x110;
					handler.sendMessage(message);
				}
			};
		}.start();

	}
	/**
	 * Returns "code,desc" from the JSON reply. If the reply is not valid JSON or lacks either key,
	 * the preset "250,..." string is returned instead.
	 */
	protected String parseData(String result) {
		String results="250"+","+"解析异常!!";
		try {
			JSONObject jsonObject=new JSONObject(result);
			String code=jsonObject.getString("code");		
			String desc=jsonObject.getString("desc");
			results=code+","+desc;
		} catch (JSONException e) {
		}
		return results;
	}
	private void openThread() {
		new Thread(){
			public void run() {
				Looper.prepare();
				Map<String, String> paramValues=new HashMap<String,String>();
				paramValues.put("phoneNum", phoneNum);
				paramValues.put("codeType", "1");
				paramValues.put("version", "1.0");
				// Same request shape as Commit, but with codeType "1" and no password. Success
				// sends 0x121, which starts the countdown; failure sends 0x111.
				String result=HttpConnectionHelps.post(paramValues, SaveUtil.urlGetVersion);
				if(result!=null&&!result.equals("")&&!result.equals("0")){
					String s=parseData_1(result);
					String[] splits=s.split(",", -1);
					if(splits[0].equals("0")){
						Message message=handler.obtainMessage();
						message.what=0x121;
						handler.sendMessage(message);		
					}else{
						Message message=handler.obtainMessage();
						message.what=0x111;
						message.obj=splits[1];
						handler.sendMessage(message);
					}	
				}else{
					Message message=handler.obtainMessage();
					message.obj="";
					message.what=0x111;
					handler.sendMessage(message);
				}
			}
		}.start();	
	}
	/**
	 * Parses the check-code reply exactly as parseData parses the reset reply.
	 */
	protected String parseData_1(String result) {
		String results="250"+","+"解析异常!!";
		try {
			JSONObject jsonObject=new JSONObject(result);
			String code=jsonObject.getString("code");		
			String desc=jsonObject.getString("desc");
			results=code+","+desc;
		} catch (JSONException e) {
		}
		return results;
	}
	/**
	 * Message codes: 0x110 reset failed, 0x120 reset succeeded, 0x121 code sent, 0x111 code
	 * request failed. Both failure codes carry the text to show in obj.
	 */
	private final Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x110:
				String message=(String)msg.obj;
				Toast.makeText(FindPassWordActivity.this,message, Toast.LENGTH_SHORT).show();
				break;
			case 0x120:
				Toast.makeText(FindPassWordActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 0x121:
				myTime.start();
				break;
			case 0x111:
				String masss=(String)msg.obj;
				Toast.makeText(FindPassWordActivity.this,masss, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Runs for 180000 ms in total, ticking every 1000 ms. The label shows whole seconds left by
	 * integer division, so 59400 ms shows "59s". The link stays unclickable until onFinish
	 * restores its text.
	 */
	CountDownTimer myTime=new CountDownTimer(180000,1000) {	
		@Override
		public void onTick(long millisUntilFinished) {
			mRegisterSms.setClickable(false);
			mRegisterSms.setText(millisUntilFinished/1000+"s");
		}	
		@Override
		public void onFinish() {
			mRegisterSms.setClickable(true);
			mRegisterSms.setText("获取验证码");	
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rn;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			rn=true;
		}else{
			rn=super.onKeyDown(keyCode, event);
		}
		return rn;
	};
	@Override
	protected void onDestroy() {
		// The null and isRecycled checks make the recycle safe to reach more than once, and
		// nulling the field releases the reference.
		if(mbitmap!=null&&!mbitmap.isRecycled()){
			mbitmap.recycle();
			mbitmap=null;
		}
		super.onDestroy();
	}
	
}
