/*
 * A withdrawal screen that loads the user's bound account details and sends withdrawal requests.
 * When the view is built, and only if the device is online and the stored prefs show a user, one
 * worker thread fetches the account and the handler shows its number. The amount button checks the
 * input and starts a second worker thread that posts the withdrawal. Both threads sign their
 * parameter map with the stored token, reduce the JSON reply to "code,desc" and pass the result to
 * the handler by message code. isLoop is shared between the button, which clears it before
 * sending, and the handler, which sets it again.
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

public class WFragment1 extends Fragment {

	private View view;
	SharedPreferences shareuser;
	private LinearLayout lin;
	private EditText edit;
	private TextView tv;
	private Button but;
	MyApplication application;
	/**
	 * True while no withdrawal reply is pending. Cleared just before openThread starts and set
	 * again by handler cases 272 and 288, so repeated taps send one request at a time.
	 */
	private boolean isLoop = true;
	/**
	 * Written by parseData_1 on the worker thread and read by handler case 289, which is only sent
	 * after that assignment has happened.
	 */
	UserSdrInfoEntity entity = null;
	/**
	 * Start empty, so tapping the row before the account fetch succeeds passes empty strings to
	 * WithdrawalsActivity.
	 */
	private String num = "",realName="";
	/**
	 * Read from the edit text on the main thread before openThread starts, and read by that thread
	 * when it builds the request.
	 */
	private String usermoney;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.wfragment1, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		useOpenThreadafter();
		return view;
	}

	/**
	 * The fetch needs a connection, and either isLogin set or a userType other than "3" (a missing
	 * userType counts as "3"). It also needs a userId: a missing id defaults to "null" and fails
	 * the endsWith check, as does any id ending in "null".
	 */
	public void useOpenThreadafter() {
		if (NetworkConnectedHelps.detect(getActivity())) {
			if (shareuser.getBoolean("isLogin", false)
					|| !shareuser.getString("userType", "3").equals("3")) {
				if (!shareuser.getString("userId", "null").endsWith("null")) {
					openThread_1();
				}
			}
		}
	}

	private void initView() {
		lin = (LinearLayout) view.findViewById(R.id.zhi_lin1);
		tv = (TextView) view.findViewById(R.id.zhi_textview);
		edit = (EditText) view.findViewById(R.id.zhi_edit);
		but = (Button) view.findViewById(R.id.zhi_button);
		lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WithdrawalsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("NUMBER", 0);
				bundle.putString("num", num);
				bundle.putString("name", realName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// If the fragment's view is rebuilt while a withdrawal is pending, isLoop is false here
		// and the button gets no listener.
		if (isLoop) {
			but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap while a withdrawal is still being answered sends nothing.
					if (!isLoop) {
						return;
					}
					usermoney = edit.getText().toString().trim();
					if (usermoney == null || "".equals(usermoney)) {
						Toast.makeText(getActivity(), "提现金额不能为空",
								Toast.LENGTH_SHORT).show();

					} else {
						int moneynum;
						try {
							moneynum = Integer.parseInt(usermoney);// 判断输入的金额是否为负数
						} catch (NumberFormatException e) {
							// Too long for an int.
							Toast.makeText(getActivity(), "输入金额有误", Toast.LENGTH_SHORT).show();
							return;
						}
						// Amounts from 1 to 9 are sent as typed, negatives are refused, and
						// amounts of 10 or more must be multiples of 10. For example, 7 and 30 are
						// sent, while 25 is refused.
						if (moneynum > 0 && moneynum <= 9) {
							isLoop = false;
							openThread();
						} else {
							if (moneynum < 0) {
								Toast.makeText(getActivity(), "输入金额不能为负",
										Toast.LENGTH_SHORT).show();
							} else {
								if (moneynum % 10 != 0 && moneynum >= 10) {
									Toast.makeText(getActivity(), "输入金额有误",
											Toast.LENGTH_SHORT).show();
								} else {
									isLoop = false;
									openThread();
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * The withdrawal request adds the amount and the device identifiers from the application. A
	 * null, empty or "0" reply becomes a 272 message with a fixed failure text. Otherwise reply
	 * code "0" gives 288, and any other code gives 272 carrying the reply's desc.
	 */
	public void openThread() {
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				paramValues.put("sdrType", "1");
				paramValues.put("money", usermoney);
				paramValues.put("iccid", application.getIccid());
				paramValues.put("imei", application.getImei());
				paramValues.put("imsi", application.getImsi());
				String token = shareuser.getString("token", "null");
				String version = "1.0";
				paramValues.put("version", version);
				// The signature covers the map before "sign" is added, so it never signs itself.
				String sign = SignUtils.sign(paramValues, token);
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlUserSdr);
				if (result == null || result.equals("") || result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "提现失败";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					String msg = parseData(result);
					// The limit of -1 keeps trailing empty fields, so "5," still yields an element
					// at index 1. A desc that contains commas is cut at its first comma.
					String[] alertmsg = msg.split(",", -1);
					if (alertmsg[0].equals("0")) {
						Message msg2 = handler.obtainMessage();
						msg2.what = 288;
						handler.sendMessage(msg2);
					} else {
						Message msg1 = handler.obtainMessage();
						msg1.what = 272;
						msg1.obj = alertmsg[1];
						handler.sendMessage(msg1);
					}
				}
			}
		}.start();
	}
	/**
	 * If the reply is not JSON, or lacks "code" or "desc", getString throws and the default
	 * "250,..." is returned. The caller then takes its failure branch.
	 */
	public String parseData(String strResponse) {
		String info = "250,解析异常!!";
		try {
			JSONObject json_node = new JSONObject(strResponse);
			String code = json_node.getString("code");
			String desc = json_node.getString("desc");
			info = code + "," + desc;
		} catch (JSONException e) {
		}
		return info;
	}

	// 取绑定的支付宝信息
	public void openThread_1() {
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				paramValues.put("sdrType", "1");
				String token = shareuser.getString("token", "null");
				String version = "1.0";
				paramValues.put("version", version);
				String sign = SignUtils.sign(paramValues, token);
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlUserSdrInfo);
				if (result == null || result.equals("") || result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				} else {
					String msg = parseData_1(result);
					String[] alertmsg = msg.split(",", -1);
					if (alertmsg[0].equals("0")) {
						Message msg2 = handler.obtainMessage();
						msg2.what = 289;
						handler.sendMessage(msg2);
					} else {
						Message msg1 = handler.obtainMessage();
						msg1.what = 273;
						msg1.obj = alertmsg[1];
						handler.sendMessage(msg1);
					}
				}
			}
		}.start();
	}

	public String parseData_1(String strResponse) {
		String info = "250,解析异常!!";
		try {
			JSONObject json_node = new JSONObject(strResponse);
			String code = json_node.getString("code");
			String desc = json_node.getString("desc");
			String data = json_node.getString("data");
			// An empty or placeholder "data" value returns code 250 and leaves entity unchanged.
			if (data.equals("[]") || data.equals("null") || data.equals("") || data.endsWith(" ")) {
				info = "250,内容为空!!";
			} else {
				Gson gson = new Gson();
				entity = gson.fromJson(data, UserSdrInfoEntity.class);
				info = code + "," + desc;
			}
		} catch (JSONException e) {
		}
		return info;
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs the
	 * fragment, so the worker threads' results are applied there rather than on the workers.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 289:
				// The account is shown only if the entity's own code is "00" as well as the reply
				// code "0". The number and name are then kept for the row tap and saved to the
				// "ALI" preferences.
				if ("00".equals(entity.getCode())) {
					tv.setText(entity.getNumber());
					num = entity.getNumber();
					realName=entity.getRealName();
					try {
						SharedPreferences payinfo = getActivity()
								.getSharedPreferences("ALI",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor s = payinfo.edit();
						s.putString("alinum", num);
						s.putString("alirealname", realName);
						// commit writes synchronously on the handler's thread, and any exception
						// while saving is ignored, so the displayed values stay in place.
						s.commit();

					} catch (Exception e) {
					}
				}
				break;
			case 272:
				isLoop = true;
				String msg2 = (String) msg.obj;
				Toast.makeText(getActivity(), msg2, Toast.LENGTH_SHORT).show();
				break;
			case 288:
				isLoop = true;
				Toast.makeText(getActivity(), "提现成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void onDestroy() {
		if (entity != null) {
			entity = null;
		}
		super.onDestroy();
	}
}
