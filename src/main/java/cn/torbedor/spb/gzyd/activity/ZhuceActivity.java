/*
 * Runs a registration screen that asks the server for an SMS code, checks the form on the UI
 * thread and then posts the registration from a background thread. Each worker thread reads the
 * shared string fields that the click handlers filled just before it started. It reports back by
 * sending a `Message` to `handler`, whose `what` code picks the outcome. On success, `parseData`
 * has already stored the server's entity in `registentity`, and the handler saves it through
 * `PreservationDatas` before going to `MainActivity`.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.RegistEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;
import cn.torbedor.spb.gzyd.helps.VersionHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuceActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private EditText phonenumber,nickname,servicepassword,confirmpassword,verificationcode,invitecode;
	private CheckBox agree;
	private Button completeregistration;
	private TextView  mRegisterSms;
	/**
	 * The click handlers write these on the UI thread and the worker threads read them later.
	 * `userName` and `inviteMark` start as "", so they are sent empty when left blank.
	 */
	private String phoneNum,	//电话号码
				   userName="",		//用户名
				   password,			//密码
				   passwordto,		    //确认密码
				   checkCode,			//验证码
				   imsi,
				   iccid,
				   imei,
				   inviteMark="";			//邀请码
	MyApplication application;
	/**
	 * Only `parseData` assigns this, on a worker thread, and only when the server's `data` passes
	 * its checks; `PreservationDatas` reads it without a null check.
	 */
	private RegistEntity registentity;
	Bitmap mBgBitmap = null;//背景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `requestWindowFeature` must run before `setContentView`, which is why it comes ahead of
		// `super.onCreate` and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//当键盘显示时避免页面被压缩
			 
		}
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		application.addLoginActivity(this);
		setContentView(R.layout.activity_zhuce);
		// With a translucent status bar the layout draws under it, so the `linss` spacer is sized
		// to the status bar height to push the content down.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			LinearLayout linss =(LinearLayout)findViewById(R.id.linss);
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) linss.getLayoutParams();
			linearParams.height = StatusBarHelps.getStatusBarHeight(this);
			linss.setLayoutParams(linearParams);
		}
	    // `getNews` calls setters on `application`, so it must run after `application` is assigned
	    // above.
	    getNews();
		initview();

	}
	@Override
	protected void onDestroy() {
		if(registentity!=null){
			registentity = null;
		}
		// Frees the background bitmap decoded in `initview`; the field is nulled so it is not
		// recycled twice.
		if(mBgBitmap!=null&&!mBgBitmap.isRecycled()){
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Reads IMEI, ICCID and IMSI from `TelephonyManager` and hands each to `application`; the
	 * fields keep the same values for the registration request, where a null is put into the map
	 * as-is.
	 */
	public void getNews() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		application.setImei(imei);
		iccid = tm.getSimSerialNumber();// ICCID
		application.setIccid(iccid);
		imsi = tm.getSubscriberId();// IMSI
		application.setImsi(imsi);

	}
	
	/**
	 * Saves the new session into the private "USERS" preferences with `commit`, which writes
	 * synchronously. `userType` is always "1" and `isLogin` is set to true.
	 */
	public void PreservationDatas() {
		SharedPreferences settings = getSharedPreferences("USERS", MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString("userId", registentity.getUserId());
		localEditor.putString("token",registentity.getUserToken());
		localEditor.putString("phoneNum",phoneNum );
		localEditor.putBoolean("isLogin", true);
		localEditor.putString("userType", "1"); 
		localEditor.commit();
		application.setUserName(registentity.getUserName());
		MyApplication.setUserId(registentity.getUserId());
	}
     
     private  void initview() {
    	 LinearLayout lin=(LinearLayout) findViewById(R.id.zhuce_lin);
    	 // The decoded bitmap is kept in `mBgBitmap` so that `onDestroy` can recycle it.
    	 mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dise);
    	 lin.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
    	back=(ImageView) findViewById(R.id.zhuce_back);
    	phonenumber=(EditText) findViewById(R.id.zhuce_et1);
    	phonenumber.addTextChangedListener(mTextWatcher);
    	nickname=(EditText) findViewById(R.id.zhuce_et2);
    	servicepassword=(EditText) findViewById(R.id.zhuce_et3);
    	confirmpassword=(EditText) findViewById(R.id.zhuce_et4);
    	verificationcode=(EditText) findViewById(R.id.zhuce_et5);
    	invitecode=(EditText) findViewById(R.id.zhuce_et6);
    	agree=(CheckBox) findViewById(R.id.zhuce_agree);
    	mRegisterSms = (TextView)findViewById(R.id.btn);
    	mRegisterSms.setOnClickListener(this);
    	completeregistration=(Button) findViewById(R.id.zhuce_btn1);
    	// Ticking the box only swaps the button background; the button stays clickable, so the
    	// click handler checks `agree` again.
    	agree.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged( CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					completeregistration.setBackgroundResource(R.drawable.zhuce);//可以用
				}else{
					completeregistration.setBackgroundResource(R.drawable.wanchenga);//不可以用
				}
			}         
    	});		
    	
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   ZhuceActivity.this.finish();
			}
		});
    	
    	// Checks run in this order: agreement, phone length and format, nickname if given,
    	// password length, confirmation match and non-empty code. The first failure shows a toast
    	// and stops, and some failures also clear the offending field.
    	completeregistration.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneNum=phonenumber.getText().toString().trim();
				userName=nickname.getText().toString().trim();
				password=servicepassword.getText().toString().trim();
				passwordto=confirmpassword.getText().toString().trim();
				checkCode=verificationcode.getText().toString().trim();
				inviteMark=invitecode.getText().toString().trim();
				if(agree.isChecked()){
					// For example, a 10-digit entry fails here and clears the phone field; any
					// value of at least 11 characters then has to pass `isMobileNo`.
					if ((phoneNum != null) && !"".equals(phoneNum)&&phoneNum.length()>=11) {
						Boolean isMobile = MatchingHelps.isMobileNo(phoneNum); // 判断是否是电话号码，返回布尔值
						if (!isMobile) {
							Toast.makeText(ZhuceActivity.this,"你输入的号码不符合手机号格式,请认真核实", Toast.LENGTH_SHORT).show();
						} else {
							if(!"".equals(userName)){
								// Accepts lengths 2 to 14 inclusive, so a 15-character nickname is
								// rejected even though the message says 15 is allowed.
								if(userName.length()>=2&&userName.length()<15){
									char[] c=userName.toCharArray();
									boolean b=false;
									// `b` ends true only if no character is '{' or '}'. The loop
									// sets it true on each plain character and breaks with false
									// at the first brace.
									for(int i=0;i<c.length;i++){
										if(c[i]=='{'||c[i]=='}'){
											b=false;
											break;
										}else{
										b=true;
										}
									}
									if(b){
										// The second clause is implied by the first, so any
										// password of at least 4 characters passes.
										if (password != null && !"".equals(password)&&( password.length()>=4 ||password.length() >= 15)) {
											if (!password.equals(passwordto)) {
												Toast.makeText(ZhuceActivity.this,
														"确认密码与原密码不一致，请重新填写",
														Toast.LENGTH_SHORT).show();
												// On a mismatch only the confirmation field is
												// cleared; the password field keeps its text.
												confirmpassword.setText("");
											} else {
												if ((checkCode != null) && !"".equals(checkCode)) {
													useOpenThreadafter(); }else{
													Toast.makeText(ZhuceActivity.this, "验证码为空，请重新获取",
															Toast.LENGTH_SHORT).show();
												}
												
											}
								
										} else {
											Toast.makeText(ZhuceActivity.this, "密码格式不正确,请重新填写",
													Toast.LENGTH_SHORT).show();
											servicepassword.setText("");
										}  
										
									}else{
										Toast.makeText(ZhuceActivity.this, "昵称中不能含有左右{}符号", Toast.LENGTH_SHORT).show();
									}
								    
								}else{
									Toast.makeText(ZhuceActivity.this, "昵称长度必须在2~15个长度之间,请重新填写", Toast.LENGTH_SHORT).show();
									nickname.setText("");
								}
														
							}else{
								// With an empty nickname the nickname checks are skipped, but the
								// same password, confirmation and code checks follow, and an empty
								// `userName` is sent.
								if (password != null && !"".equals(password)&&( password.length()>=4 ||password.length() >= 15)) {
									if (!password.equals(passwordto)) {
										Toast.makeText(ZhuceActivity.this,
												"确认密码与原密码不一致，请重新填写",
												Toast.LENGTH_SHORT).show();
										confirmpassword.setText("");
									} else {
										if ((checkCode != null) && !"".equals(checkCode)) {
											useOpenThreadafter(); }else{
											Toast.makeText(ZhuceActivity.this, "验证码为空，请重新获取",
													Toast.LENGTH_SHORT).show();
										}
										
									}
						
								} else {
									Toast.makeText(ZhuceActivity.this, "密码格式不正确,请重新填写",
											Toast.LENGTH_SHORT).show();
									servicepassword.setText("");
								}

							}
							
						}

				
			    }else{
				    Toast.makeText(ZhuceActivity.this, "你输入的手机号不满11位,请重新填写",	Toast.LENGTH_SHORT).show();
				    phonenumber.setText("");
				    
			    }
			    }else{
			    	Toast.makeText(ZhuceActivity.this, "您尚未同意使用条款不能完成注册",	Toast.LENGTH_SHORT).show();
			    }
			}
      	});
    	
	}
     //检查网络后开启注册线程
    public void useOpenThreadafter(){
  		if (!NetworkConnectedHelps.detect(this)) {
  			Toast.makeText(ZhuceActivity.this, "当前网络异常", Toast.LENGTH_SHORT)
  					.show();
  		} else {
  			openThread();
  		}
  	 }
    
    /**
     * The handler is created with the activity on the UI thread, so `handleMessage` runs there and
     * can touch views for messages sent from the worker threads.
     */
    private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    // `PreservationDatas` runs first because it reads `registentity` and `phoneNum`
			    // before the activity is finished.
			    case 288://注册成功
			    	PreservationDatas();
			    	Toast.makeText(ZhuceActivity.this, "注册成功，即将返回主页页面", Toast.LENGTH_SHORT).show();
			    	Intent intent = new Intent(ZhuceActivity.this,
							MainActivity.class);
					application.exitmain();
					ZhuceActivity.this.finish();
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			    	 break;
			    case 272://注册失败
			    	 // Both 272 senders in `openThread` put a `String` in `obj`, so this cast
			    	 // holds for them.
			    	 String s=(String)msg.obj;
				     Toast.makeText(ZhuceActivity.this, s, Toast.LENGTH_SHORT).show();
					 break;
				 // Shows fixed text and ignores `obj`.
				 case 273:
					 Toast.makeText(ZhuceActivity.this, "获取验证码失败,请再次尝试", Toast.LENGTH_SHORT).show(); 
					 break;
				 case 289://获取验证码成功，开始倒计时
					 // Starts the 180-second countdown, which locks the code button while it runs.
					 myTime.start();
					 break;
			}

		};
	};
	
	public void openThread(){
  		new Thread() {
  			public void run() {
  				Looper.prepare();
  				// The field values are read when the thread runs, not when the button was pressed.
  				Map<String, String> paramValues = new HashMap<String, String>();
  				paramValues.put("phoneNum",phoneNum);
  				paramValues.put("password",password);
  				paramValues.put("userName",userName);
  				paramValues.put("checkCode",checkCode);
  				paramValues.put("iccid", iccid);
  				paramValues.put("imei", imei);
  				paramValues.put("imsi", imsi);
  				paramValues.put("version", "1.0");
  				paramValues.put("inviteMark", inviteMark);
  				// The channel comes from manifest metadata through `VersionHelps.getMeta`.
  				paramValues.put("channel",VersionHelps.getMeta(ZhuceActivity.this, "BaiduMobAd_CHANNEL"));
  				String result =HttpConnectionHelps.post(paramValues, SaveUtil.urlRegist);
  				// A null, empty or "0" reply from HttpConnectionHelps.post means the request itself
  				// failed, before any JSON is read.
  				if((result==null)||result.equals("")||result.equals("0")){
  					Message message = handler.obtainMessage();
  				    message.obj="访问服务器失败";
 					message.what = 272;
 					handler.sendMessage(message);
  					
  				}else{
  					// `parseData` always returns "code,desc", and the -1 limit keeps a trailing
  					// empty part, so "0," gives ["0",""] and index 1 exists. A desc that contains
  					// commas is cut at its first comma.
  					String[] info_date = parseData(result).split(",", -1);
   				// Only "0" counts as success, and `parseData` returns a "0" prefix only after it
   				// has set `registentity`.
   				if(info_date[0].equals("0")){
 					Message message = handler.obtainMessage();
 					message.what = 288;//注册成功
 					handler.sendMessage(message);
 				}else{
 					Message message = handler.obtainMessage();
 					message.what = 272;//注册失败
 					message.obj =info_date[1];
 					handler.sendMessage(message);
 				}
  				}
  				
  			};
  		}.start();
  	}
    
    
	/**
	 * Turns the reply into "code,desc". Code "1" returns at once without reading `data`. Any other
	 * code needs `data` that is not "[]", "null", "" and does not end in a space; that data is
	 * parsed into `registentity` and the result is built from the code. If `data` fails the check
	 * the result becomes "250,…", and a JSON error keeps the default "250,…". Either way it is not
	 * "0", so `openThread` treats it as failure.
	 */
	public  String parseData(String result) {
		String temp="250,解码异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if("1".equals(code)){
				temp=code+","+desc;
			}else{
					String adverts = jsonObject.getString("data");
					if(!adverts.equals("[]") && !adverts.equals("null")&& !adverts.equals("")&& !adverts.endsWith(" ")){
						registentity=new Gson().fromJson(adverts,RegistEntity.class);
						temp=code+","+desc;//code等于0成功
						}else{
						   temp="250,抱歉，当前访问无效!!";
					}
			     }
			}catch(JSONException e){

			}
		return temp;
	   }
	
/*************************************************************验证码************************************************************************/
  
	CountDownTimer myTime = new CountDownTimer(180 * 1000, 1000) {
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
	 * Asks the server for a registration SMS code (`codeType` "0") on a worker thread. Success
	 * (289) starts `myTime`, and every failure path sends 273.
	 */
	public void openThread_1(){
  		new Thread() {
  			public void run() {
  				Looper.prepare();
  				Map<String, String> paramValues1 = new HashMap<String, String>();
  				paramValues1.put("phoneNum",phoneNum);
  				paramValues1.put("codeType","0");//获取验证码类型，0为注册
  				paramValues1.put("version", "1.0");
  			    String result =HttpConnectionHelps.post(paramValues1, SaveUtil.urlGetVersion);
  				if((result==null)||result.equals("")||result.equals("0")){
  					Message message = handler.obtainMessage();
  				    message.obj="URL为空第一个不成功";
 					message.what = 273;
 					handler.sendMessage(message);
  					
  				}else{
  					// Uses the same "code,desc" split as `openThread`, but through `parseData_1`,
  					// which builds no entity.
  					String[] info_date = parseData_1(result).split(",", -1);
   				if(info_date[0].equals("0")){
 					Message message = handler.obtainMessage();
 					message.what = 289;//获取验证码
 					handler.sendMessage(message);
 				}else{
 					Message message = handler.obtainMessage();
 					message.what = 273;//获取验证码失败
 					message.obj =info_date[1];
 					handler.sendMessage(message);
 				}
  				}
  				
  			};
  		}.start();
  	}
  	/**
  	 * Returns "code,desc" straight from the JSON, or the "250,…" default if `code` or `desc` is
  	 * missing or the text is not valid JSON.
  	 */
  	public  String parseData_1(String result) {
		String temp="250,解析异常!!";
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			temp=code+","+desc;//code等于0成功
			   }catch(JSONException e){

			}
		return temp;
	  }
    
/*************************************************************验证码************************************************************************/	
  	
  	TextWatcher mTextWatcher = new TextWatcher() {
  		// Holds the latest text from `onTextChanged` so that `afterTextChanged` can measure it.
  		private CharSequence temp;
  		@Override
  		public void onTextChanged(CharSequence s, int start, int before, int count) {
  			temp = s;
  		}
  		@Override
  		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  		@Override
  		public void afterTextChanged(Editable s) {
  			// Only warns once the text passes 11 characters; the text itself is not shortened.
  			if (temp.length() > 11) {
  				Toast.makeText(ZhuceActivity.this,"超出长度",Toast.LENGTH_SHORT).show();
 			}
  		}
  	};

 
	/**
	 * Only the code button (`R.id.btn`) is handled. A code is requested only when the phone number
	 * is non-empty and valid and both password fields are filled and equal; each failed check
	 * shows its own toast instead.
	 */
	@Override
	public void onClick(View v) {
		// These three fields are refreshed here because `openThread_1` sends `phoneNum`, and the
		// password checks below use the current text.
		phoneNum = phonenumber.getText().toString().trim();
		password = servicepassword.getText().toString().trim();
		passwordto = confirmpassword.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn:
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {

				if (MatchingHelps.isMobileNo(phoneNum)) {
					      if (TextUtils.isEmpty(password)) {
					    	  Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					    	  
					       }else if(TextUtils.isEmpty(passwordto)){
					    	   Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
					    	   
					       }else if(!password.equals(passwordto)){
					    	   Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
					    	   
					       }else{
					    	   openThread_1();//获取验证码
					       }
				} else {
					Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				}

			}

			break;
		default:
			break;
		}

	}
	
}
