/*
 * Lets a signed-in user bind a bank card by entering the card number, their real name and the
 * branch name, and by picking a bank from an icon list; a verification code is also required.
 * Tapping the code label checks the fields and posts a code request on a worker thread. Each
 * submit button checks the same fields, then posts them on a worker thread, signed with the stored
 * token. Both threads report back through handler with a message code, and handler shows toasts,
 * starts the countdown or opens DetailsActivity. onResume prefills a card saved in the "BANK"
 * preferences and keeps but2 disabled until a field differs from the saved value.
 */
package cn.torbedor.spb.gzyd.fra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.DownResImages;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WFragment2_2 extends Fragment implements View.OnClickListener{
	private EditText edit1,edit2,edit3,edit4;
	/**
	 * Card values read from the "BANK" preferences in onResume; the watchers compare edits against
	 * these to enable but2.
	 */
	private String num = "",name = "",bankName1 ="",fenhangName1= "";
	private Button but1,but2;
	private LinearLayout xuanze;
	/**
	 * Most recently decoded bank icon; onDestroy recycles it.
	 */
	private Bitmap bitmap1 = null;
	private ImageView bankimages;
	private TextView tv,mRegisterSms;
	SharedPreferences shareuser;

	
	private View view;
	/**
	 * Input values copied from the views at click time; the worker thread in openThread reads
	 * them, so they must be set before it starts.
	 */
	private String number,realName,checkCode,fenhangName,bankName,type;
	MyApplication application;  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		// view must be assigned before initview, which finds every widget through this field.
		view = inflater.inflate(R.layout.wfra2, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initview();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each of the three guards clears the card number, name and branch fields and hides but2;
		// the code field and the bank label are left as they are.
		if(!NetworkConnectedHelps.detect(getActivity())){
			but2.setVisibility(View.INVISIBLE);
			edit1.setText("");
			edit2.setText("");
			edit4.setText("");
			return;
		}
		// This blocks only when the user is not logged in and userType is "3" (or missing, which
		// defaults to "3"); a logged-out user of another type falls through.
		if(!shareuser.getBoolean("isLogin", false)&&shareuser.getString("userType", "3").equals("3")){
			but2.setVisibility(View.INVISIBLE);
			edit1.setText("");
			edit2.setText("");
			edit4.setText("");
			return;
		}
		// With no stored userId the default "null" is returned, which this endsWith check catches.
		if(shareuser.getString("userId", "null").endsWith("null")){
			but2.setVisibility(View.INVISIBLE);
			edit1.setText("");
			edit2.setText("");
			edit4.setText("");
			return;
		}
		
		// These come from a separate "BANK" preferences file, not from shareuser.
		num = getActivity().getSharedPreferences("BANK", Context.MODE_PRIVATE).getString("number", "");
		name = getActivity().getSharedPreferences("BANK", Context.MODE_PRIVATE).getString("realname", "");
		bankName1 = getActivity().getSharedPreferences("BANK", Context.MODE_PRIVATE).getString("bankname", "");
		fenhangName1 = getActivity().getSharedPreferences("BANK", Context.MODE_PRIVATE).getString("fenhangname", "");
		
		// A saved card counts as present only when both number and name are non-empty; the branch
		// and bank name may still be empty.
		if(!num.equals("") && !name.equals("")) {
			edit1.setText(num);
			edit2.setText(name);
			edit4.setText(fenhangName1);
			tv.setText(bankName1);
			// images and datas are parallel arrays of 28 entries each: the bank name at index i
			// uses icon images[i], so index 0 maps to R.drawable.h1.
			int[] images = new int[]{
					R.drawable.h1, R.drawable.h2, R.drawable.h3,
					R.drawable.h4, R.drawable.h5, R.drawable.h6,
					R.drawable.h7, R.drawable.h8, R.drawable.h9,
					R.drawable.h10, R.drawable.h11, R.drawable.h12,
					R.drawable.h13, R.drawable.h14, R.drawable.h15,
					R.drawable.h16, R.drawable.h17, R.drawable.h18,
					R.drawable.h19, R.drawable.h20, R.drawable.h21,
					R.drawable.h22, R.drawable.h23, R.drawable.h24,
					R.drawable.h25, R.drawable.h26, R.drawable.h27,
					R.drawable.h28};
			String[]  datas = {"中国银行","北京银行","交通银行","中国农业发展银行","上海银行","中国工商银行","招商银行",
					"广东发展银行","宁波银行","中国光大银行","中国银联","中国建设银行","中国农业银行","盛京银行","中国民生银行",
					"大连银行","上海浦东发展银行","浙商银银行","中国邮政","广发银行","深圳发展银行","广州市农村信用合作社",
					"广州市商业银行","华夏银行","中信实业银行","贵州银行","贵阳银行","兴业银行"
			};
			// Linear search by exact name; if no entry matches, the icon is left unchanged.
			for(int i = 0;i<datas.length;i++)
				{ if(bankName1.equals(datas[i])){
				bitmap1 = DownResImages.readBitMap_0(getActivity(),images[i]);
				bankimages.setImageBitmap(bitmap1);
					break;
				}
			}
			// When a card is already saved, but1 is hidden and but2 starts disabled, so only a
			// changed card can be resubmitted.
			but1.setVisibility(View.INVISIBLE);
			but2.setEnabled(false);
			// Each watcher sets but2 from its own field alone, so the latest change decides: a
			// changed number enables it, and retyping the saved name afterwards disables it again.
			edit1.addTextChangedListener(textWatcher);
			edit2.addTextChangedListener(textWatcher1);
			edit4.addTextChangedListener(textWatcher2);
			tv.addTextChangedListener(textWatcher3);
		} else {
			edit1.setText("");
			edit2.setText("");
			edit4.setText("");
			but2.setVisibility(View.INVISIBLE);
		}
		
		
	}
	

	
	
	/*
	 * 初始化控件
	 */
	private void initview() {
		// Same order as images below, because the dialog's chosen index arg1 indexes both arrays.
		String[]  datas = {"中国银行","北京银行","交通银行","中国农业发展银行","上海银行","中国工商银行","招商银行",
					"广东发展银行","宁波银行","中国光大银行","中国银联","中国建设银行","中国农业银行","盛京银行","中国民生银行",
					"大连银行","上海浦东发展银行","浙商银银行","中国邮政","广发银行","深圳发展银行","广州市农村信用合作社",
					"广州市商业银行","华夏银行","中信实业银行","贵州银行","贵阳银行","兴业银行"
		};
		
		edit1 = (EditText) view.findViewById(R.id.wfra2_edit1);
		edit2 = (EditText) view.findViewById(R.id.wfra2_edit2);
		edit3=(EditText) view.findViewById(R.id.wfra2_edit3);
		mRegisterSms = (TextView) view.findViewById(R.id.btn);
		mRegisterSms.setOnClickListener(this);
		but1 = (Button) view.findViewById(R.id.wfra2_button1);
		but2 = (Button) view.findViewById(R.id.wfra2_button2);
		bankimages = (ImageView) view.findViewById(R.id.wfra2_bank);
		edit4 = (EditText) view.findViewById(R.id.wfra2_edit4);
		tv = (TextView) view.findViewById(R.id.tv_select);
		// These two watchers strip punctuation from the name and branch fields as the user types.
		edit2.addTextChangedListener(textWatcher4);
		edit4.addTextChangedListener(textWatcher5);
		// Final local copy so the anonymous listeners below can capture it.
		final ImageView bankimages = this.bankimages;
		final int[] images = new int[]{
				R.drawable.h1, R.drawable.h2, R.drawable.h3,
				R.drawable.h4, R.drawable.h5, R.drawable.h6,
				R.drawable.h7, R.drawable.h8, R.drawable.h9,
				R.drawable.h10, R.drawable.h11, R.drawable.h12,
				R.drawable.h13, R.drawable.h14, R.drawable.h15,
				R.drawable.h16, R.drawable.h17, R.drawable.h18,
				R.drawable.h19, R.drawable.h20, R.drawable.h21,
				R.drawable.h22, R.drawable.h23, R.drawable.h24,
				R.drawable.h25, R.drawable.h26, R.drawable.h27,
				R.drawable.h28};
		// Tapping the icon opens a list of bank names; choosing item i shows images[i] and writes
		// datas[i] into tv, which the submit checks read as the bank name.
		bankimages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder build1 =new AlertDialog.Builder(getActivity());
				build1.setIcon(R.drawable.common_btn_finish_normal);
				build1.setTitle("请选择提现银行");
				
				build1.setItems(datas, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						bitmap1 = DownResImages.readBitMap_0(getActivity(), images[arg1]);
						bankimages.setImageBitmap(bitmap1);
						tv.setText(datas[arg1]);
					}
				});
				build1.show();
			}
		});
		
		// but1 submits with type "0" and is only visible when no saved card was loaded. Checks run
		// in order: card empty, card format, name empty, name Chinese, branch empty, branch
		// Chinese, bank empty, code empty. The first failure shows a toast and stops the submit.
		but1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Fields are captured here, before openThread, because the worker thread reads
				 // them rather than the views.
				 type = "0";
			       number = edit1.getText().toString().trim();
				   realName = edit2.getText().toString().trim();
				   checkCode = edit3.getText().toString().trim();
				   fenhangName = edit4.getText().toString().trim();
				   bankName = tv.getText().toString().trim();
				if(TextUtils.isEmpty(number)){
					
					Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_LONG).show();
				}
				else if(!MatchingHelps.checkBankCard(number)){
					Toast.makeText(getActivity(), "你输入的银行卡格式不正确", Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(realName)){
					Toast.makeText(getActivity(), "请输入银行卡实名", Toast.LENGTH_LONG).show();
				}else if (!MatchingHelps.checkNameChinese(realName)) {
					Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_LONG).show();
				} else if(TextUtils.isEmpty(fenhangName)){
					Toast.makeText(getActivity(), "请输入开户行支行", Toast.LENGTH_LONG).show();
				}
				else if(!MatchingHelps.checkNameChinese(fenhangName)){
					Toast.makeText(getActivity(), "请输入中文", Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(bankName)){
					Toast.makeText(getActivity(), "请选择银行", Toast.LENGTH_LONG).show();
				}
				
				
				else if(TextUtils.isEmpty(checkCode)){
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
				}
				
				else {
					openThread(type);
				}
			}
		});
		// Same validation as but1, but submits with type "1"; it is visible only when a saved card
		// was loaded.
		but2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "1";
				 number = edit1.getText().toString().trim();
				   realName = edit2.getText().toString().trim();
				   checkCode = edit3.getText().toString().trim();
				   fenhangName = edit4.getText().toString().trim();
				   bankName = tv.getText().toString().trim();
				   
				if(TextUtils.isEmpty(number)){
					
					Toast.makeText(getActivity(), "请输入银行卡号", Toast.LENGTH_LONG).show();
				}
				else if(!MatchingHelps.checkBankCard(number)){
					Toast.makeText(getActivity(), "你输入的银行卡格式不正确", Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(realName)){
					Toast.makeText(getActivity(), "请输入银行卡实名", Toast.LENGTH_LONG).show();
				}else if (!MatchingHelps.checkNameChinese(realName)) {
					Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_LONG).show();
				} else if(TextUtils.isEmpty(fenhangName)){
					Toast.makeText(getActivity(), "请输入开户行支行", Toast.LENGTH_LONG).show();
				}
				else if(!MatchingHelps.checkNameChinese(fenhangName)){
					Toast.makeText(getActivity(), "请输入中文", Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(bankName)){
					Toast.makeText(getActivity(), "请选择银行", Toast.LENGTH_LONG).show();
				}
				
				
				else if(TextUtils.isEmpty(checkCode)){
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG).show();
				}
				
				else {
				openThread(type);
				}
				
			}
		});
	}
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment, where the views and toasts can be touched.
	 */
	private final Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			
			// Bind failure: shows msg.obj, which is either the server's desc or a fixed text for
			// an empty reply.
			case 0x110:
				String text=(String) msg.obj;
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				break;
			// Code request failure; msg.obj is ignored and a fixed text is shown.
			case 0x111:
				Toast.makeText(getActivity(), "获取验证码失败,请再次尝试", Toast.LENGTH_SHORT).show();
				break;
			// Bind success: calls application.exitmoney() before starting DetailsActivity with
			// TYPE 7.
			case 0x120:
				Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				Bundle bund = new Bundle();
				bund.putInt("TYPE", 7);
				intent.putExtras(bund);
				application.exitmoney();
				getActivity().startActivity(intent);
				break;
			// The code request was accepted, so the countdown on the code label starts.
			case 0x121:
				mTimer.start();
				
				break;
			default:
				break;
			}
		};
	};
	//验证码计时器
		CountDownTimer mTimer;
		{
		// Set in an instance initializer, so it exists before handler can start it. It runs 180000
		// ms in steps of 1000 ms; a tick with 179000 ms left shows "179s". The label stays
		// unclickable until onFinish restores its text.
		mTimer = new CountDownTimer(180000, 1000){

				@Override
				public void onTick(long arg0) {
					mRegisterSms.setClickable(false);
					mRegisterSms.setText(arg0 / 1000 + "s");
				}
	
				@Override
				public void onFinish() {
					mRegisterSms.setClickable(true);
					mRegisterSms.setText("获取验证码");
				}
		};
		}
	/**
	 * 开启线程发送信息到服务器
	 */

	public void openThread_1() {
		 // Posts userId, codeType "3" and version "1.0" to SaveUtil.urlGetVersion, without a sign
		 // parameter.
		 new Thread() {
	        	@Override  
	        	public void run() {
	        		Map<String, String> paramValues =new HashMap<String, String>();
	        		paramValues.put("userId", shareuser.getString("userId", "null"));
	        		paramValues.put("codeType", "3");
	        		paramValues.put("version", "1.0");
	        		
	        		String content= HttpConnectionHelps.post(paramValues,SaveUtil.urlGetVersion);
	        		// A null, empty or "0" body is treated as a failed request.
	        		if (content==null||content.equals("")||content.equals("0")) {
	        			Message msg = handler.obtainMessage();
						msg.obj="URL为空第一个不成功";
						msg.what=0x111;
						handler.sendMessage(msg);
					}else {
		        		String tokenss=parseData_1(content);
		        		// The limit of -1 keeps empty parts. For "1,a,b" tosss[1] is "a", so any
		        		// text after a second comma is dropped.
		        		String[] tosss=tokenss.split(",", -1);
		        		if(tosss[0].equals("0")){
		        			Message msg = handler.obtainMessage();
			        		msg.what=0x121;
			        		handler.sendMessage(msg);
		        		}else{
		        			Message msg = handler.obtainMessage();
			        		msg.obj=tosss[1];
			        		msg.what=0x111;
			        		handler.sendMessage(msg);
		        		}
					}
	        	}
	        }.start();
	}
	/**
	 * Returns "code,desc" from the JSON reply. On malformed JSON, or when either key is missing,
	 * it returns the "250,..." default, so the code is not "0" and the split always yields at
	 * least two parts.
	 */
	public String parseData_1(String content){
        String result="250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(content);
        	String code=jsonObject.getString("code");
        	String desc=jsonObject.getString("desc");
        	result=code+","+desc;
        } catch (JSONException e) {
        }
        return result;
    }
	/**
	 * 开启线程发送信息到服务器
	 */

	public void openThread(final String apptype) {
		 // apptype is "0" from but1 or "1" from but2; the remaining values come from the fields
		 // captured by the click handler.
		 new Thread() {
	        	@Override  
	        	public void run() {
	        		Map<String, String> paramValues =new HashMap<String, String>();
	        		paramValues.put("userId",shareuser.getString("userId", "null"));
					paramValues.put("type", apptype);
	        		paramValues.put("number", number);
	        		paramValues.put("realName", realName);
	        		paramValues.put("checkCode", checkCode);
	        		paramValues.put("fenhangName", fenhangName);
	        		paramValues.put("bankName", bankName);
	        		paramValues.put("version", "1.0");
	        		// The signature covers every parameter above, keyed with the stored token;
	        		// "sign" is added afterwards, so it is not part of its own input.
	        		String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
	        		paramValues.put("sign", sign);
	        		String content= HttpConnectionHelps.post(paramValues,SaveUtil.urlBankBinding);
	        		if (content==null||content.equals("")||content.equals("0")) {
	        			Message msg = handler.obtainMessage();
						msg.obj="URL为空第一个不成功";
						msg.what=0x110;
						handler.sendMessage(msg);			
					}else {
		        		String tokenss=parseData(content);
		        		String[] tosss=tokenss.split(",", -1);
		        		// Server code "0" means success (0x120); anything else sends desc back as
		        		// a 0x110 toast.
		        		if(tosss[0].equals("0")){
		        			Message msg = handler.obtainMessage();
			        		msg.what=0x120;
			        		handler.sendMessage(msg);
			        		
		        		}else{
		        			Message msg = handler.obtainMessage();
			        		msg.obj=tosss[1];
			        		msg.what=0x110;
			        		handler.sendMessage(msg);
		        		}
					}
	        	}
	        }.start();
	}
	/**
	 * Same parsing as parseData_1, used for the bind reply.
	 */
	public String parseData(String content){
        String result="250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(content);
        	String code=jsonObject.getString("code");
        	String desc=jsonObject.getString("desc");
        	result=code+","+desc;
        } catch (JSONException e) {
        }
        return result;
    }
	
	@Override
	public void onDestroy() {
		// Recycling frees the icon's pixel memory; the field is nulled so it is not used after
		// this point.
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
			System.gc();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
			number = edit1.getText().toString().trim();
		   realName = edit2.getText().toString().trim();
		   fenhangName = edit4.getText().toString().trim();
		   bankName = tv.getText().toString().trim();
			
		switch (v.getId()) {
		case R.id.btn:
				if(TextUtils.isEmpty(number)){
						Toast.makeText(getActivity(), "请你输入银行卡账户", Toast.LENGTH_LONG).show();
					}
				else if(!MatchingHelps.checkBankCard(number)){
						Toast.makeText(getActivity(), "你输入的账号格式不正确", Toast.LENGTH_LONG).show();
					}
				else if(TextUtils.isEmpty(realName)){
						Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_LONG).show();
					}else if (!MatchingHelps.checkNameChinese(realName)) {
						Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_LONG).show();
					} else if(TextUtils.isEmpty(fenhangName)){
						Toast.makeText(getActivity(), "请输入开户行支行名称", Toast.LENGTH_LONG).show();
					}
				else if(!MatchingHelps.checkNameChinese(fenhangName)){
						Toast.makeText(getActivity(), "请输入中文", Toast.LENGTH_LONG).show();
					}
				else if(TextUtils.isEmpty(bankName)){
						Toast.makeText(getActivity(), "请选择银行", Toast.LENGTH_SHORT).show();
					}
				else{
						openThread_1();
					}
				break;
		default:
			break;
		}
	}
	/**
	 * Removes every ASCII or full-width punctuation character in the class, then trims; for
	 * example "ab!c " becomes "abc".
	 */
	protected String StringFilter(String str) {// 正则表达式来处理
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
		/**
		 * Keeps fenhangName in step with edit4 and strips punctuation. Writing the filtered text
		 * back fires this watcher again, but that pass finds nothing to remove and stops. The
		 * cursor is moved to the end.
		 */
		private TextWatcher textWatcher5 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				fenhangName = edit4.getText().toString();
				String ss = edit4.getText().toString();
				String str = StringFilter(ss.toString());
				if (!ss.equals(str)) {
					edit4.setText(str);
					edit4.setSelection(str.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		};
	
		/**
		 * Same filtering as textWatcher5, applied to the name field edit2 and realName.
		 */
		private TextWatcher textWatcher4 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				realName = edit2.getText().toString();
				String ss = edit2.getText().toString();
				String str = StringFilter(ss.toString());
				if (!ss.equals(str)) {
					edit2.setText(str);
					edit2.setSelection(str.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		};
		
		/**
		 * 判断是否相同
		 */
		private TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			// Enables but2 only while the card number differs from the saved num.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals(num)) {
					but2.setEnabled(false);
				} else {
					but2.setEnabled(true);
				}
			}

		};
		
		private TextWatcher textWatcher1 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Enables but2 only while the name differs from the saved name.
				if(s.toString().equals(name)){
					but2.setEnabled(false);
				}else {but2.setEnabled(true);}
			}
			
		};
		
		private TextWatcher textWatcher2 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Enables but2 only while the branch differs from the saved fenhangName1.
				if (s.toString().equals(fenhangName1)) {
					but2.setEnabled(false);
				} else {
					but2.setEnabled(true);
				}
			}

		};
		private TextWatcher textWatcher3 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Enables but2 only while the bank label differs from the saved bankName1, for
				// example after a new pick in the dialog.
				if(s.toString().equals(bankName1)){
					but2.setEnabled(false);
				}else {but2.setEnabled(true);}
			}
			
		};
}
