/*
 * Collects feedback text and an optional contact, posts it with a signature on a background
 * thread, and reports the outcome through a Handler as a Toast. The button listener in initView
 * validates the input, then calls openThread. openThread reads the fields, builds and signs the
 * parameters, posts them and sends 0x120 or 0x110 to the handler. parseData turns the JSON reply
 * into "code,desc" so the worker can split it.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.helps.VersionHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboubtFragment4 extends Fragment {

	private Button but;
	private EditText edit1;
	private EditText edit2;
	private LinearLayout back;

	private String feedbackContent;
	private String contactInfo;
    SharedPreferences shareuser;
	private View view;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aboubtfra4, null);
		
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		return view;
	}

	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment, so messages
	 * sent from the worker in openThread are handled there rather than on the worker.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x110:

				// The msg.obj set by the sender is not read; the same fixed text is shown whatever
				// the server said.
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 0x120:
				Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void openThread() {
		// These fields are read again on the calling thread so the worker sees the values as they
		// were at submit time.
		feedbackContent = edit1.getText().toString().trim();
		contactInfo =  edit2.getText().toString().trim();

		new Thread() {
			@SuppressLint("InflateParams")
			public void run() {
			
					Map<String, String> paramValues = new HashMap<String, String>();
					// No login check runs in this fragment, so a missing userId is sent as "null".
					paramValues.put("userId", shareuser.getString("userId", "null"));
					paramValues.put("apkVersion", VersionHelps.getVerName(getActivity()));
					paramValues.put("osVersion", VersionHelps.getOsVersion());
					paramValues.put("feedbackType", "功能意见");
					paramValues.put("feedbackContent", feedbackContent);
					paramValues.put("contactInfo",contactInfo);
					paramValues.put("version", "1.0");

					// The signature covers every parameter added so far, keyed by the stored
					// token, so "sign" itself must be added after it.
					String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
					paramValues.put("sign", sign);
					
					Log.v("----", "----- getUserToken()");
					String jsonString = HttpConnectionHelps.post(paramValues, SaveUtil.urlAddFeedback);
					// A null, empty or "0" reply is treated as a failed request before any JSON
					// parsing.
					if (jsonString == null || jsonString.equals("")
							|| jsonString.equals("0")) {
						Message temp_m2 = handler.obtainMessage();
						temp_m2.obj = "URL为空第一个不成功";
						temp_m2.what = 0x110;
						handler.sendMessage(temp_m2);
				
						return;
					} else {
						// parseData always returns a comma, so index 1 exists; -1 keeps a trailing
						// empty desc, e.g. "0," gives ["0", ""].
						String[] resultData = parseData(jsonString).split(",", -1);
						if (resultData[0].equals("0")) {
							Message temp_m2 = handler.obtainMessage();
							temp_m2.what = 0x120;
							handler.sendMessage(temp_m2);
						} else {
							Message temp_m2 = handler.obtainMessage();
							temp_m2.what = 0x110;
							temp_m2.obj = resultData[1];
							handler.sendMessage(temp_m2);
						}

					}

			}
		}.start();
	}
	
	/**
	 * optString gives "" for a missing key, so {"desc":"x"} becomes ",x" and counts as a failure;
	 * text that is not JSON falls back to "250,…".
	 */
	public String parseData(String result) {
		
		String resultData = "250,解析异常!!";
		try {
			// 从最外层开始解析

			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			String desc = json.optString("desc");
			resultData = code + "," + desc;
		} catch (JSONException e) {
		}
		return resultData;
	}

	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		edit1 = (EditText) view.findViewById(R.id.aboutfra4_edit1);
		edit2 = (EditText) view.findViewById(R.id.aboutfra4_edit2);
		
		
		but = (Button) view.findViewById(R.id.aboutfra4_button);
		but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedbackContent = edit1.getText().toString().trim();
				contactInfo =  edit2.getText().toString().trim();
				
				// Content is required; contact is optional, but when given it must be a mobile
				// number or an email address.
				if (TextUtils.isEmpty(feedbackContent)) {
					Toast.makeText(getActivity(), "请你输入内容", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(contactInfo)) {
					if (MatchingHelps.isMobileNo(contactInfo) || MatchingHelps.isEmail(contactInfo)) {
						openThread();
					} else {
						Toast.makeText(getActivity(), "你输入的格式不正确", Toast.LENGTH_SHORT).show();
					}
				} else {				
					openThread();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

	}

}
