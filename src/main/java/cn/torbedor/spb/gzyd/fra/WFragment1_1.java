/*
 * Lets a signed-in user bind or rebind a payment account by entering the account, a real name and
 * an SMS check code. onCreateView inflates the layout and wires the views. onResume fills the
 * fields from the "ALI" prefs or clears them. The code label and the two buttons check the input,
 * then start a worker thread that posts to a SaveUtil URL. Each worker hands its result back
 * through handler, which shows toasts, starts the 180-second countdown or opens DetailsActivity.
 * The alipayId, alipayName and checkCode fields are written on the click path and read later by
 * the worker thread when it builds its request.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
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

public class WFragment1_1 extends Fragment implements View.OnClickListener{
	private View view;
	private EditText edit1,edit2,edit3;
	private Button but1,but2;
	/**
	 * These hold the trimmed input from the last click; the worker thread reads them when it
	 * builds its map, not from a copy taken at click time.
	 */
	private String alipayId = null;
	private String alipayName = null;
	private String checkCode = null;
	/**
	 * Set to "0" by but1 and "1" by but2 and sent as the request's type field.
	 */
	private String type;
	private TextView mRegisterSms;
	MyApplication application;
	SharedPreferences shareuser;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.wfra1, null);
		// Source of the isLogin, userType, userId and token values read below and by both worker
		// threads.
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// With no network the fields are blanked and but2 is hidden, so only but1 is offered.
		if(NetworkConnectedHelps.detect(getActivity()) == false)
		{
			edit1.setText("");
			edit2.setText("");
			but2.setVisibility(View.INVISIBLE);
			
		}
		else{
			// userType defaults to "3", so prefs holding neither isLogin nor userType land here
			// and are treated as having no binding.
			if(shareuser.getBoolean("isLogin", false)==false && shareuser.getString("userType", "3").equals("3"))
			{
				but2.setVisibility(View.INVISIBLE);
				edit1.setText("");
				edit2.setText("");
			}
			else if(shareuser.getString("userId", "null").endsWith("null"))
			{
				but2.setVisibility(View.INVISIBLE);
				edit1.setText("");
				edit2.setText("");
			}else{
				// num and name become the baseline the two text watchers compare against.
				num  = getActivity().getSharedPreferences("ALI",Context.MODE_PRIVATE).getString("alinum", "");
				name  = getActivity().getSharedPreferences("ALI",Context.MODE_PRIVATE).getString("alirealname", "");
				if(num.equals("")||name.equals("")){
					edit1.setText("");
					edit2.setText("");
					but2.setVisibility(View.INVISIBLE);
				}else{
					edit1.setText(num);
					edit2.setText(name);
					// With a stored binding only but2 is shown, and it stays disabled until the
					// text differs from the stored values.
					but1.setVisibility(View.INVISIBLE);
					but2.setEnabled(false);
					edit1.addTextChangedListener(textWatcher);
					edit2.addTextChangedListener(textWatcher1);
				}
			}
		}
	}
	private void initView() {
		edit1 = (EditText) view.findViewById(R.id.wf1_edit1);
		edit2 = (EditText) view.findViewById(R.id.wf1_edit2);
		edit3 = (EditText) view.findViewById(R.id.wf1_edit3);
		mRegisterSms = (TextView) view.findViewById(R.id.btn);
		mRegisterSms.setOnClickListener(this);
        but1 = (Button) view.findViewById(R.id.wf1_bu1);
        but2 = (Button) view.findViewById(R.id.wf1_bu2);
        // Attached once at creation, unlike the two watchers added in onResume.
        edit2.addTextChangedListener(textWatcher2);
        but1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "0";
				alipayId = edit1.getText().toString().trim();
				alipayName = edit2.getText().toString().trim();
				checkCode = edit3.getText().toString().trim();
				// Checks run in order: account given, account is an email or a mobile number, name
				// given, name is Chinese, code given. The first failure shows a toast and returns
				// before any network call.
				if (TextUtils.isEmpty(alipayId)) {
					Toast.makeText(getActivity(), "请输入支付宝账户", Toast.LENGTH_SHORT).show();
					return;
				}else if(!MatchingHelps.isEmail(alipayId)&&!MatchingHelps.isMobileNo(alipayId)){
					Toast.makeText(getActivity(), "你输入的账号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(alipayName)){
					Toast.makeText(getActivity(), "请输入支付宝实名", Toast.LENGTH_SHORT).show();
					return;
				}else if(!MatchingHelps.checkNameChinese(alipayName)){
					Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(checkCode)) {
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				openThread(type);
			}
		});
        but2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same checks as but1; only the request type differs.
				type="1";
				alipayId = edit1.getText().toString().trim();
				alipayName = edit2.getText().toString().trim();
				checkCode = edit3.getText().toString().trim();
				if (TextUtils.isEmpty(alipayId)) {
					Toast.makeText(getActivity(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
					return;
				}else if(!MatchingHelps.isEmail(alipayId)&&!MatchingHelps.isMobileNo(alipayId)){
					Toast.makeText(getActivity(), "你输入的账号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(alipayName)){
					Toast.makeText(getActivity(), "请输入支付宝实名", Toast.LENGTH_SHORT).show();
					return;
				}else if(!MatchingHelps.checkNameChinese(alipayName)){
					Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(checkCode)) {
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				openThread(type);
			}
		});
      
	}
	/**
	 * Posts userId, codeType "2" and version without a sign. A reply code of "0" sends 289, which
	 * starts the countdown; anything else sends 273, whose handler ignores obj and shows a fixed
	 * toast.
	 */
	public void openThread_1() {
		new Thread(){
			public void run() {
				String urlPath = "";
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", shareuser.getString("userId", "null"));
				map.put("codeType", "2");
				map.put("version", "1.0");
				urlPath = SaveUtil.urlGetVersion;
				String data = HttpConnectionHelps.post(map, urlPath);
				// A null reply, an empty reply or the literal "0" all go to the failure branch.
				if (data != null && !data.equals("") && !data.equals("0")) {
					// The -1 limit keeps trailing empty strings, so "0," still gives s[1] as "". A
					// desc that itself contains a comma is cut: "5,a,b" gives s[1] as "a".
					String s[] = parseData_1(data).split(",", -1);
					if (s[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = s[1];
						handler.sendMessage(message);
					}
				}else{
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	/**
	 * Needs both code and desc keys. Bad JSON or a missing key yields the "250,…" text, so the
	 * caller takes its non-zero branch.
	 */
	public String parseData_1(String data) {
		String c;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(data);
			String code = jsonobject.getString("code");
			String desc = jsonobject.getString("desc");
			  c = code+","+desc;
		} catch (JSONException e) {
			c ="250,解析异常!!";
		}
		return c;
	}
	/**
	 * Builds the binding request from the shared input fields plus userId and the given type, then
	 * signs it with the stored token.
	 */
	public void openThread(final String apptype) {
		new Thread(){
			public void run() {
				String urlPath = "";
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", shareuser.getString("userId", "null"));
				map.put("type", apptype);
				map.put("alipayId", alipayId);
				map.put("alipayName", alipayName);
				map.put("checkCode", checkCode);
				map.put("version", "1.0");
				String master_secret =shareuser.getString("token", "null");
				// The sign is computed before the sign key is added, so it covers every other
				// entry in the map.
				String sign = SignUtils.sign(map, master_secret);
				map.put("sign", sign);
				urlPath = SaveUtil.urlAlipayBinding;
				String data = HttpConnectionHelps.post(map, urlPath);
				if (data != null && !data.equals("") && !data.equals("0")) {
					String s[] = parseData(data).split(",", -1);
					// Code "0" sends 288, the success path. Any other code sends 272, carrying the
					// server's desc, which the handler shows as a toast.
					if (s[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = s[1];
						handler.sendMessage(message);
					}
				}else{
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				}
				
			};
		}.start();
	}
	public String parseData(String data) {
		String c;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(data);
			String code = jsonobject.getString("code");
			String desc = jsonobject.getString("desc");
			  c = code+","+desc;
		} catch (JSONException e) {
			c ="250,解析异常!!";
		}
		return c;
	}
	@Override
	public void onDestroy() {
        // Clearing queued messages first keeps a late worker reply from reaching the handler
        // during teardown.
        handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if(alipayId!=null){
			alipayId = null;
		}
		if(alipayName != null){
			alipayName = null;
		}
		if(checkCode != null){
			checkCode = null;
		}
	}
	/**
	 * The handler runs on the looper of the thread that created the fragment, which lets the
	 * worker threads pass results back for view and toast work.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// On success, application.exitmoney() runs, then DetailsActivity starts with TYPE 7 in
			// its extras.
			case 288:
				Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),DetailsActivity.class);
				Bundle data = new Bundle();
				data.putInt("TYPE", 7);
				intent.putExtras(data);
				application.exitmoney();
				getActivity().startActivity(intent);
				break;
			case 289:
				mTimer.start();
				break;
			case 272:
				String str=(String)msg.obj;
				Toast.makeText(getActivity(), str,Toast.LENGTH_SHORT).show();
				break;
			case 273:
				Toast.makeText(getActivity(), "获取验证码失败,请再次尝试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * 获取验证码的倒计时
	 * */
	CountDownTimer mTimer = new CountDownTimer(180000, 1000) {
		// The timer runs 180000 ms with 1000 ms ticks. Each tick locks the label and shows whole
		// seconds left; for example, 179500 ms shows "179s". onFinish makes the label clickable
		// again.
		@Override
		public void onTick(long millisUntilFinished) {
			mRegisterSms.setClickable(false);
			mRegisterSms.setText(millisUntilFinished / 1000 + "s");
		}
		@Override
		public void onFinish() {
			mRegisterSms.setClickable(true);
			mRegisterSms.setText("获取验证码");
		}
	};
	/**
	 * Only the code label is registered here. It checks account and name like the binding buttons
	 * but skips the check code, then calls openThread_1. The case falls through into an empty
	 * default.
	 */
	@Override
	public void onClick(View v) {
		alipayId = edit1.getText().toString().trim();
		alipayName = edit2.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn:
			if (TextUtils.isEmpty(alipayId)) {
					Toast.makeText(getActivity(), "请输入账户名称", Toast.LENGTH_SHORT).show();
				return;
			} else if (!MatchingHelps.isEmail(alipayId)&&!MatchingHelps.isMobileNo(alipayId)) {
				Toast.makeText(getActivity(), "你输入的格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(alipayName)) {
				Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			} else if (!MatchingHelps.checkNameChinese(alipayName)) {
				Toast.makeText(getActivity(), "请输入中文姓名", Toast.LENGTH_SHORT).show();
				return;
			} else {
				openThread_1();
			}
		default:
			break;
		}
	}
	/**
	 * Filled in onResume from the "ALI" prefs; empty until then.
	 */
	private String num = "";
	private String name = "";
	/**
	 * Enables but2 only when the account text differs from num. textWatcher1 does the same for the
	 * name, so whichever field changed last decides the button state.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(s.toString().equals(num)){
				but2.setEnabled(false);
			}else{
				but2.setEnabled(true);
			}
		}
	};
	private TextWatcher textWatcher1 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.toString().equals(name)){
				but2.setEnabled(false);
			}else{
				but2.setEnabled(true);
			}
		}
	};
	/**
	 * Removes every character in the class, then trims; for example, "张,三 " becomes "张三".
	 */
	protected String StringFilter(String str) {
	    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！ @#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.replaceAll("").trim();
	}
	private TextWatcher textWatcher2 = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// setText re-enters this watcher, but the second pass finds nothing to strip and
			// stops. The cursor is then moved to the end of the filtered text.
			alipayName = edit2.getText().toString();
			String str = edit2.getText().toString();
			String wn = StringFilter(str.toString());
			if(!str.equals(wn)){
				edit2.setText(wn);
				//设置新的光标所在位置
				edit2.setSelection(wn.length());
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
}
