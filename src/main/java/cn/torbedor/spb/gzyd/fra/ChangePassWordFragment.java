/*
 * Changes the user's password. The form is validated on the UI thread, the login state is checked,
 * and then the request is posted with a signature on a worker thread. onClick validates the three
 * fields, CheckState applies the network and login gates with a Toast for each, and StartComplete
 * builds, signs and posts the request. The handler shows the server's error text for 0x110. For
 * 0x120 it shows success, then closes the activity three seconds later through message 1.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWordFragment extends Fragment implements View.OnClickListener{
	private LinearLayout back;
	private EditText oldpd;
	private EditText newpd;
	private EditText confirm;
	private Button complete;
	private View view;
	SharedPreferences shareuser;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			String s;
			switch (msg.what) {
			case 0x110:
				s = (String) msg.obj;
				Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
				break;
			case 0x120:
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				// The delay leaves the success Toast visible before closing; if the fragment has
				// detached by then, the null check above drops the close.
				handler.sendEmptyMessageDelayed(1, 3000);
				break;
			case 1:
				getActivity().finish();
				break;

			}
		};

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_chang_password, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		return view;
	}

	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		oldpd = (EditText) view.findViewById(R.id.et_old);
		newpd = (EditText) view.findViewById(R.id.et_new);
		confirm = (EditText) view.findViewById(R.id.et_confirm);
		complete = (Button) view.findViewById(R.id.bt_chang_password);
		back.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.bt_chang_password:
			oldPassword = oldpd.getText().toString().trim();
			newPassword = newpd.getText().toString().trim();
			confirmPassword = confirm.getText().toString().trim();
			// The checks run in order, and only the first problem found is reported.
			if (TextUtils.isEmpty(oldPassword)){
				Toast.makeText(getActivity(), "请输入原始密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(newPassword)){
				Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(confirmPassword)){
				Toast.makeText(getActivity(), "请确认密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the new password and its confirmation are compared; the old password is not
			// checked against the new one.
			if (!newPassword.equals(confirmPassword)){
				Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			
			CheckState();
			break;
		}
	}
	private void CheckState() {
		if (NetworkConnectedHelps.detect(getActivity()) == false) {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		} else if (shareuser.getBoolean("isLogin", false) == false && shareuser.getString("userType", "3").equals("3")) {
			Toast.makeText(getActivity(), "你当前未登录", Toast.LENGTH_SHORT).show();
		} else if (shareuser.getString("userId", "null").endsWith("null")) {
			Toast.makeText(getActivity(), "没有获取到用户ID", Toast.LENGTH_SHORT).show();
		} else {
			StartComplete();
		}
	}
	private void StartComplete(){
		
		new Thread(){
			public void run() {
				Looper.prepare();
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",shareuser.getString("userId", "null"));
				paramValues.put("oldPassword", oldPassword);
				paramValues.put("newPassword", newPassword);
				paramValues.put("version", "1.0");
						
				
				// The signature is computed over userId, both passwords and version with the
				// stored token, and then appended.
				String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				// only the parameter names are logged, never the passwords
				Log.v("**********", "------paramValues=" + paramValues.keySet());
				String result = HttpConnectionHelps.post(paramValues, SaveUtil.urlUpdatePersonalPassword);
				Log.v("$$$$$$$$$$", "*********result"+result);
				// A null, empty or "0" reply goes to the handler with a fixed server-error text
				// for display.
				if (result == null || result.equals("") || result.equals("0")) {
					Message temp_m2 = handler.obtainMessage();
					temp_m2.obj = "服务器异常";
					temp_m2.what = 0x110;
					handler.sendMessage(temp_m2);
					return;
				} else {
					String resultData = parseData(result);
					// -1 keeps an empty desc as data[1], so the error branch always has text to
					// show, even if it is empty.
					String[] data = resultData.split(",", -1);
					if (data[0].equals("0")) {
						
						Message temp_m2 = handler.obtainMessage();
						temp_m2.what = 0x120;
						handler.sendMessage(temp_m2);
						
					} else {
						Message temp_m2 = handler.obtainMessage();
						temp_m2.obj = data[1];
						temp_m2.what = 0x110;
						handler.sendMessage(temp_m2);
					}

				}
			
			};
		}.start();
		
	}

	/**
	 * getString throws when code or desc is missing, so any reply without both keys becomes
	 * "250,…". That value fails the "0" test and its text is shown as the error.
	 */
	protected String parseData(String result) {
		String resultData = "250,解析异常!!";
		try {
			// 从最外层开始解析
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String desc = json.getString("desc");
			resultData = code + "," + desc;
		} catch (JSONException e) {
		}
		return resultData;

	}
}
