/*
 * Shows the user's saved bank account and sends a withdrawal request for an amount the user types.
 * When its view is created it may start a background request for the account details, and a second
 * background request submits a withdrawal. Both worker threads sign their parameters with the
 * stored token, post them, reduce the JSON reply to a "code,desc" string and pass the outcome to
 * the handler as a message code, so every view update and toast runs on the handler's thread. The
 * isLoop flag is shared between the button and the handler so that only one withdrawal is pending
 * at a time.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.WithdrawalsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.UserSdrInfoEntity;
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

public class WFragment2 extends Fragment{
	SharedPreferences shareuser;
	private View view;
	private LinearLayout lin;
	private TextView tv1;
	private EditText edit;
	private Button but;
	private String usermoney;
	MyApplication application;
	/**
	 * True when no withdrawal is pending. The button clears it before a request starts, and the
	 * handler sets it again only for the 0x110 and 0x120 replies.
	 */
	private boolean isLoop = true;
	/**
	 * Filled by parseData_1 on the account-details worker thread and read by the handler for
	 * 0x121; it stays null until then.
	 */
	UserSdrInfoEntity entity = null;
	/**
	 * These four fields start empty and are replaced only by a 0x121 reply whose entity code is
	 * "00". The account row passes whatever they hold at that moment to WithdrawalsActivity.
	 */
	private String num = "";//账号
	private String realName = "";//真实姓名
	private String bankName = "";//银行名称
	private String fenhangName = "";//银行分行名称
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view=inflater.inflate(R.layout.wfragment2, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		useOpenThreadafter();
		return view;
	}
	/**
	 * Starts the account-details request only when the network is up, the user is logged in or has
	 * a userType other than "3", and the stored userId does not end in "null". A missing userId
	 * defaults to "null", so that case is skipped.
	 */
	public void useOpenThreadafter(){
		if(NetworkConnectedHelps.detect(getActivity())){
			if(shareuser.getBoolean("isLogin",false)||!(shareuser.getString("userType","3").equals("3"))){
				if(!(shareuser.getString("userId", "null").endsWith("null"))){
					openThread_1();
				}
			}
		}
	}
	private void initView() {
		lin = (LinearLayout) view.findViewById(R.id.yh_lin);
		tv1 = (TextView) view.findViewById(R.id.yh_text1);
		edit = (EditText) view.findViewById(R.id.yh_edit);
		but = (Button) view.findViewById(R.id.yh_button);
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WithdrawalsActivity with NUMBER 1 and the four account fields as they
				// stand at tap time. These are empty strings if the details request has not
				// succeeded yet.
				Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
				Bundle bundle = new Bundle(); 
				bundle.putInt("NUMBER",1);
				bundle.putString("num", num);
				bundle.putString("name", realName);
				bundle.putString("bankName", bankName);
				bundle.putString("fenhangName", fenhangName);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		if(isLoop){
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap while a withdrawal is still being answered sends nothing.
					if(!isLoop){
						return;
					}
					usermoney = edit.getText().toString().trim();
					// Accepted amounts are 1 to 9 or a positive multiple of 10. For example, "7"
					// and "30" are sent, "15" gets the error toast and "-5" gets the negative
					// toast. "0" matches no accepting branch and also gets the error toast.
					if(usermoney!=null && !"".equals(usermoney)){
						
						int money;
						try{
							// Any text that is not a whole number, such as "1.5", also throws
							// here.
							money = Integer.parseInt(usermoney);
						}catch(NumberFormatException e){
							// Too long for an int.
							Toast.makeText(getActivity(), "输入金额有误", Toast.LENGTH_SHORT).show();
							return;
						}
						if(money>0 && money <=9){
							// The flag is cleared before the thread starts, so further taps are
							// ignored until the handler has seen the reply.
							isLoop = false;
							openThread();
						}else{
							if(money<0){
								Toast.makeText(getActivity(), "输入金额不能为负", Toast.LENGTH_SHORT).show();
							}else{
								if(money%10==0 && money>=10){
									isLoop = false;
									openThread();
								}else{
									Toast.makeText(getActivity(), "输入金额有误", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						Toast.makeText(getActivity(), "提现金额不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Runs the withdrawal on a new thread. It builds the parameters with sdrType "2" and the
	 * device IDs from the application, adds a signature computed over them with the token, then
	 * posts. A null, empty or "0" reply becomes 0x110 with a fixed failure text. Otherwise reply
	 * code "0" becomes 0x120, and any other code becomes 0x110 carrying the description.
	 */
	public void openThread(){
		new Thread(){
			public void run() {
				String url = SaveUtil.urlUserSdr;
				Map<String,String> params = new HashMap<String,String>();
			    params.put("userId", shareuser.getString("userId", "null"));
			    params.put("sdrType", "2");
			    params.put("money", usermoney);
			    params.put("iccid", application.getIccid());
			    params.put("imei", application.getImei());
			    params.put("imsi", application.getImsi());
			    params.put("version", "1.0");
			    String sign = SignUtils.sign(params,shareuser.getString("token", "null"));
			    // The sign entry is added after signing, so it is not part of the map that was
			    // signed.
			    params.put("sign",sign);
			    String data = HttpConnectionHelps.post(params, url);
				if(data == null || data.equals("") || data.equals("0")){
				            Message mes = handler.obtainMessage();	            
				            mes.obj = "提现失败";
				            mes.what = 0x110;
				            handler.sendMessage(mes);
				        }else{
				        	// The -1 limit keeps a trailing empty description, so index 1 exists
				        	// even for "5,". A description that contains a comma is cut at its
				        	// first comma.
				        	String[] parseData = parseData(data).split(",", -1);
				         	if(parseData[0].equals("0")){
				         		Message mes = handler.obtainMessage();					
				             	mes.what = 0x120;
				             	handler.sendMessage(mes);
				             }else{
				            	Message mes = handler.obtainMessage();
				            	mes.what = 0x110;
				            	mes.obj = parseData[1];
				            	handler.sendMessage(mes);
				             }	
				         }
			};
		}.start();
	}
	/**
	 * Reduces a reply such as {"code":"0","desc":"ok"} to "0,ok". If the reply is not JSON or
	 * lacks either key, the fallback with code "250" is returned, and the caller treats that as a
	 * failure.
	 */
	public  String parseData(String data) {
		String result = "250,解析异常!!";
		try {
			JSONObject obj = new JSONObject(data);
			String code_1 = obj.getString("code");
			String desc_1 = obj.getString("desc");
			result = code_1 +","+desc_1;
		} catch (JSONException e) {
			
		}
		return result;
	}
	/**
	 * Uses the same request pattern as openThread but fetches account details. Failures go out as
	 * 0x111, which the handler ignores, and success goes out as 0x121 after parseData_1 has stored
	 * entity.
	 */
	public  void openThread_1(){
		new Thread(){
			public void run() {
				String url_1 = SaveUtil.urlUserSdrInfo;
				Map<String,String> params_1 = new HashMap<String,String>();
			    params_1.put("userId", shareuser.getString("userId", "null"));
			    params_1.put("sdrType", "2");
			    params_1.put("version", "1.0");
			    String sign_1 = SignUtils.sign(params_1,shareuser.getString("token", "null"));
			    params_1.put("sign",sign_1);
			    String data_1 = HttpConnectionHelps.post(params_1, url_1);
				if(data_1 == null || data_1.equals("") || data_1.equals("0")){
				            Message mes = handler.obtainMessage();	            
				            mes.obj = "URL为空第一个不成功";
				            mes.what = 0x111;
				            handler.sendMessage(mes);
				        }else{
				        	String[] parseData_1 = parseData_1(data_1).split(",", -1);
				         	if(parseData_1[0].equals("0")){
				         		Message mes = handler.obtainMessage();					
				             	mes.what = 0x121;
				             	handler.sendMessage(mes);
				             }else{
				            	Message mes = handler.obtainMessage();
				            	mes.what = 0x111;
				            	mes.obj = parseData_1[1];
				            	handler.sendMessage(mes);
				             }	
				         }
			};
		}.start();
	}
	/**
	 * Works like parseData, but on code "0" it also reads "data". A value of "[]", "null", an
	 * empty string, or one ending in a space yields the "250" fallback. Otherwise Gson fills
	 * entity and "0,desc" is returned, so entity is set before the 0x121 message is sent.
	 */
	public  String parseData_1(String data) {
		String result = "250,解析异常!!";
		try {
			JSONObject obj = new JSONObject(data);
			String code_1 = obj.getString("code");
			String desc_1 = obj.getString("desc");
			if(!"0".equals(code_1)){
				result = code_1 +","+desc_1;
			}else{
				String adverts = obj.getString("data");
				if(adverts.equals("[]") || adverts.equals("null") || adverts.equals("") ||  adverts.endsWith(" ")){
					result = "250,内容为空!!";
				}else{
					Gson gson =new Gson();
					entity = gson.fromJson(adverts, UserSdrInfoEntity.class);
					result = code_1 +","+desc_1;
				}
			}
		} catch (JSONException e) {
			
		}
		return result;
	}
	/**
	 * Created with the fragment, so it handles messages on the looper of the thread that
	 * constructs the fragment. The worker threads only post messages here and never touch views.
	 */
	private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                // Replies that arrive once the fragment has left its activity are dropped.
                if (getActivity() == null) {
                	return;
                }
                switch (msg.what) {
                case 0x110:
                	// Both withdrawal outcomes re-enable the button. The account-details codes
                	// leave isLoop unchanged.
                	isLoop = true;
                		String a = (String) msg.obj;
        				Toast.makeText(getActivity(), a, Toast.LENGTH_SHORT).show();
                	break;
                case 0x111:
                	break;
                case 0x120:
                	isLoop = true;
                	Toast.makeText(getActivity(), "提现成功", Toast.LENGTH_SHORT).show();
                	break;
                case 0x121:
                	// The entity's own code is checked separately from the reply code. Only "00"
                	// updates the label and fields; any other value leaves them as they were.
                	if("00".equals(entity.getCode())){
                		tv1.setText(entity.getNumber());
                		num = entity.getNumber();
                		realName = entity.getRealName();
                		bankName = entity.getBankName();
                		fenhangName = entity.getFenHangName();
                		// Keeps the account under the private "BANK" prefs. commit writes
                		// synchronously.
                		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("BANK", Context.MODE_PRIVATE);
                		SharedPreferences.Editor localEditor = sharedPreferences.edit();
                		localEditor.putString("number", num);
                		localEditor.putString("realname", realName);
                		localEditor.putString("fenhangname", fenhangName);
						localEditor.putString("bankname", bankName);
                		localEditor.commit();
                	}else{
                		if("01".equals(entity.getCode())){
                		}
                	}
                	break;
                }
        }
	};
	@Override
	public void onDestroy() {
		// Drops the fetched details when the fragment is destroyed.
		if(null != entity){
			entity = null;
		}
		super.onDestroy();
	}
}
