/*
 * Shows the signed-in user's profile in an editable form and sends changes back to a server.
 * onCreateView reads the user preferences, may hand off to ZhuceActivity, wires the views, then
 * loads the profile on a worker thread when a network is present and the user counts as logged in.
 * Both worker threads sign their parameters with the stored token, post them, reduce the reply to
 * a "code,desc" string and send handler1 a message code. handler1 then fills the form or shows
 * toasts on the thread that built the fragment. The fields userName, nickName, sex, birthday and
 * mEntity are written on that thread and read by the workers.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.ZhuceActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.MessageEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 *
 */
@SuppressLint("HandlerLeak")
public class Fragment2 extends Fragment {
	MyApplication application;
	SharedPreferences shareuser;
	/**
	 * Hold the values last loaded or about to be sent; the text watchers compare input against
	 * userName and nickName to decide whether saving is allowed.
	 */
	private String nickName,birthday,userName;
	String sex = null;
	private Button btn1,btn2;
	/**
	 * The sex dialog shows arrSex[which], so row 0 and row 1 map to these two labels in this
	 * order.
	 */
	String[] arrSex = { "男", "女" };// 性别选项
	private LinearLayout back;
	private EditText edit1,edit2,edit3;
	private Button button;
	/**
	 * Set by parseData on the load thread and read by handler1 when message 288 arrives; null
	 * until a load succeeds.
	 */
	private MessageEntity mEntity;
	private View view;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//第一步
		shareuser=UserPrefsHelps.getPrefs(getActivity());
		application=MyApplication.getInstance();
		//第二步
		view=inflater.inflate(R.layout.fragment2, null);
		//第三步
		checkstate();
		// checkstate may already have started ZhuceActivity and finished the host for userType
		// "0", but nothing returns early, so the view is still built and returned.
		initView();
		if(NetworkConnectedHelps.detect(getActivity())){
			String userType=shareuser.getString("userType", "3");
			// Loading needs either the isLogin flag or a userType other than "3", which is also
			// the default when userType is missing.
			if(shareuser.getBoolean("isLogin", false) || (!userType.equals("3"))){
				openThread();
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
		}
		return view;
	}
	
	private void openThread() {
		new Thread(){
			@Override
			public void run() {
				//线程一  不能刷新UI
				Looper.prepare();
				// The request carries userId and version; the signature is computed from the map
				// before the "sign" entry is added.
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",shareuser.getString("userId", "null"));
				paramValues.put("version", "1.0");
				String sign=SignUtils.sign(paramValues, shareuser.getString("token", "null"));
				paramValues.put("sign",sign);
				String json1=HttpConnectionHelps.post(paramValues, SaveUtil.urlPersonalMessage);
				 // Null, empty, "0", " " and "null" bodies all count as no reply and produce
				 // message 272 with a fixed text.
				 if (json1!=null && !json1.equals("")&& !json1.equals("0")&&!json1.equals(" ")&&!json1.equals("null")) {
					 // split with limit -1 keeps empty trailing parts, so "0," gives ["0",""]; a
					 // desc that itself contains commas is cut at its first comma in s1[1].
					 String[] s1 = parseData(json1).split(",", -1);
						// Code "0" means parseData has already stored the profile in mEntity, so
						// message 288 needs no payload.
						if(s1[0].equals("0")){
							Message message = handler1.obtainMessage();
							message.what=288;
							handler1.sendMessage(message);
						}else{
							Message message = handler1.obtainMessage();
    						message.what=272;
    						message.obj=s1[1];
    						handler1.sendMessage(message);	
						}
				}else{
					Message message = handler1.obtainMessage();
					message.obj="URL为空第一个不成功";
					message.what=272;
					handler1.sendMessage(message);
				}
			}
		}.start();
	}
	
	
	/**
	 * Turns a reply into "code,desc". Code "1" returns at once without reading data; any other
	 * code needs a non-empty "data" value, which Gson maps into mEntity. Empty-like data gives a
	 * fixed "250" failure, as does any JSONException from a missing key or bad JSON. Example:
	 * {"code":"0","desc":"ok","data":{...}} sets mEntity and returns "0,ok", which openThread
	 * turns into message 288.
	 */
	protected String parseData(String json) {
		String res = "250,解码异常!!";
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if("1".equals(code)){//0表示成功
				res=code+","+desc;
			}else{
				String url= jsonObject.getString("data");
				// getString returns the text of "data" whether it holds an object, an array, a
				// string or JSON null, so "[]" and "null" catch empty arrays and null.
				if(url.equals("[]") || url.equals("null") || url.equals("")|| url.endsWith(" ")){
					res="250,抱歉，当前访问无效!!";
				}else{
					// json格式下的json解析
					Gson gson = new Gson();
					mEntity = gson.fromJson(url, MessageEntity.class);
					res = code+","+desc;
				}
			}		
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * userType "0" sends the user to ZhuceActivity and closes the host activity; any other value,
	 * including the default "3", leaves the screen in place.
	 */
	private void checkstate() {
		String userType=shareuser.getString("userType", "3");
		if(userType.equals("0")){
			Intent intent=new Intent(getActivity(),ZhuceActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	private void initView(){
		btn1=(Button) view.findViewById(R.id.afra2_button1);
		btn2=(Button) view.findViewById(R.id.afra2_button2);
		back=(LinearLayout) view.findViewById(R.id.back);
		edit1=(EditText) view.findViewById(R.id.fra2_edit1);
		edit2=(EditText) view.findViewById(R.id.fra2_edit2);
		edit3=(EditText) view.findViewById(R.id.fra2_edit3);
		// 设置输入框里面内容发生改变的监听
		edit2.addTextChangedListener(textWatcher);
		// edit2 is checked against userName by textWatcher and edit3 against nickName by
		// textWatcher1; each enables the save button only while its text differs from that value.
		edit3.addTextChangedListener(textWatcher1);
		// 设置输入框里面内容发生改变的监听
		btn1.addTextChangedListener(textWatcher);
		// The date and sex buttons share textWatcher, so their text is also compared with
		// userName, and any text that differs from it enables the save button.
		btn2.addTextChangedListener(textWatcher);
		button=(Button) view.findViewById(R.id.fra2_button);
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen date is written as year-month-day without zero padding; monthOfYear
				// is zero-based, so month index 0 is written as 1.
				DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// 设置一个日期
					 btn1.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						
					}
				};
	            // 日期时间类
				Time time=new Time("GMT+8");
				// Time months are zero-based like DatePickerDialog's, so the dialog opens on the
				// current day in GMT+8 without conversion.
				time.setToNow();
				int year=time.year;
				int month=time.month;
				int day=time.monthDay;
				DatePickerDialog datepicjer=new DatePickerDialog(getActivity(), listener, year, month, day);
				datepicjer.show();
			}
		});
		
		btn2.setOnClickListener(new OnClickListener() {//按钮监听
			
			@Override
			public void onClick(View v) {
				// Picking a row writes its label into btn2, which fires textWatcher; the 取消 button
				// only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.checked);
				builder.setTitle("请选择性别：");
				// 设置一个下拉的列表选择项   
				builder.setItems(arrSex, new DialogInterface.OnClickListener() 

				{ 

				    @Override

				    public void onClick(DialogInterface dialog, int which) 

				    { 
				    	btn2.setText(arrSex[which]);
				    } 

				}); 
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userName=edit2.getText().toString().trim();
				nickName=edit3.getText().toString().trim();
				sex=btn2.getText().toString().trim();
				birthday=btn1.getText().toString().trim();
				// A loaded sex of "0" or "1" is sent as the matching arrSex label; any other text
				// is sent as shown.
				if(sex.equals("0")){
					sex="男";
				}if("1".equals(sex)){
					sex="女";
				}
				
				// 用户名
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(nickName)) {
					Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT)
							.show();
				}else{
					// Only userName and nickName are required; birthday and sex go out as whatever
					// the buttons show, even when empty.
					openThread1();
				}
			}
		});
		
	}

	/**
	 * Sends the edited profile and reports through handler1: reply code "0" gives message 289,
	 * anything else gives 273 with desc as the toast text. The fields are read on this worker
	 * thread after onClick has set them.
	 */
	protected void openThread1() {
		new Thread(){
			@Override
			public void run() {
				//线程一  不能刷新UI
				Looper.prepare();
				Map<String, String> paramValues1 = new HashMap<String, String>();
				paramValues1.put("userId",shareuser.getString("userId", "null"));
				paramValues1.put("nickName", nickName);
				paramValues1.put("userName", userName);
				paramValues1.put("sex",sex);
				paramValues1.put("birthday", birthday);
				paramValues1.put("version", "1.0");
				String sign1=SignUtils.sign(paramValues1, shareuser.getString("token", "null"));
				paramValues1.put("sign",sign1);
				String json2=HttpConnectionHelps.post(paramValues1, SaveUtil.urlUpdatePersonalMessage);
				 // Unlike the load request, only null, empty and "0" bodies are treated as no
				 // reply here.
				 if (json2!=null && !json2.equals("")&& !json2.equals("0")) {
					 String[] s2 = parseData_1(json2).split(",", -1);
						if(s2[0].equals("0")){
							Message message = handler1.obtainMessage();
							message.what=289;
							handler1.sendMessage(message);
						}else{
							Message message = handler1.obtainMessage();
    						message.what=273;
    						message.obj=s2[1];
    						handler1.sendMessage(message);	
						}
				}else{
					Message message = handler1.obtainMessage();
					message.obj="URL为空第一个不成功";
					message.what=273;
					handler1.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Reads only code and desc; a reply missing either key, or one that is not JSON, yields the
	 * fixed "250" failure string.
	 */
	protected String parseData_1(String json) {
		String res = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			res=code+","+desc;
		} catch (JSONException e) {
		}
		return res;
	}
	
	/**
	 * Message codes: 272 and 273 carry toast text in obj for load and save failures, 288 means
	 * mEntity is ready, 289 means the save succeeded.
	 */
	private final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 272:// 第一个失败网络访问异常
			{
				String descript = (String) msg.obj;
				Toast.makeText(getActivity(), descript, Toast.LENGTH_SHORT).show();
			}
				break;
			case 273:// 第二个网络访问异常
			{
				String descript2 = (String) msg.obj;
				Toast.makeText(getActivity(), descript2, Toast.LENGTH_SHORT).show();
			}
				break;	
			case 288:
				if (mEntity != null) {
					String phonename = mEntity.getPhoneNum();
					userName = mEntity.getUserName();
					nickName = mEntity.getNickName();
					birthday = mEntity.getBirthday();
					sex = mEntity.getSex();
					edit1.setText(phonename);
					edit2.setText(userName);
					edit3.setText(nickName);
					btn1.setText(birthday);
					btn2.setText(sex);
					// The setText calls above fire the watchers, and btn1 and btn2 are compared
					// with userName, so the button may already be enabled; disabling it last
					// leaves a freshly loaded form unsaveable until it is edited.
					button.setEnabled(false);
				}
				break;
			case 289:
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				// Finishing the host closes the whole screen after a successful save.
				getActivity().finish();
				break;	
			}
		}
	};
	
	/**
	 * Shared by edit2, btn1 and btn2; before any load userName is null, so every text change
	 * enables the button.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(!s.toString().equals(userName)){
				button.setEnabled(true);
			}else{
				button.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	
	/**
	 * Watches only edit3; nickName is null before a load, so any change enables the button then.
	 */
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(!s.toString().equals(nickName)){
				button.setEnabled(true);
			}else{
				button.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
        }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
        }
	};
	
	@Override
	public void onDestroy() {
		arrSex=null;
		super.onDestroy();
	}
	
}
