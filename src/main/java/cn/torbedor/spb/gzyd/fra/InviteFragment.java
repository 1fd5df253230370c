/*
 * Submits an invite code typed by the user. A text watcher strips listed punctuation as the user
 * types. The button rejects empty input and input matched by MatchingHelps.checkNameChinese, then
 * openThread posts the signed code off the main thread. The handler gets 272 on failure, which
 * shows the fail popup and has openThread2 dismiss it after two seconds. It gets 288 on success,
 * which toasts, shows the success popup, and has openThread1 dismiss it, finish the activity and
 * open DetailsActivity with TYPE 6. Both popups share the one popupWindow field.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MatchingHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends Fragment {
	private View view;
	private LinearLayout back;
	private TextView tv;
	private Button but;
	private EditText edit;
	private String inviteCode;
	SharedPreferences shareuser;
	/**
	 * Only one popup can exist at a time: the show methods do nothing while this is non-null, and
	 * message 273 resets it to null.
	 */
	private PopupWindow popupWindow = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.invite, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies and dismiss messages so they are not handled after destruction.
		handler.removeCallbacksAndMessages(null);
		if (popupWindow != null) {
			popupWindow = null;
		}
	}

	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		tv = (TextView) view.findViewById(R.id.tv_invite);
		edit = (EditText) view.findViewById(R.id.invite_edit1);
		but = (Button) view.findViewById(R.id.invite_button);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		edit.addTextChangedListener(watcher);
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteCode = edit.getText().toString().trim();
				// The checks run in order: empty input first, then the MatchingHelps test; only
				// input that passes both is sent.
				if (TextUtils.isEmpty(inviteCode)) {
					Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
				} else if (MatchingHelps.checkNameChinese(inviteCode)) {
					Toast.makeText(getActivity(), "请输入正确格式", Toast.LENGTH_LONG).show();
				} else {
					openThread();
				}
			}
		});
	}
	protected void openThread() {
		// Re-reads the field, because the watcher also writes inviteCode as the user types.
		inviteCode = edit.getText().toString().trim();
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("version", "1.0");
				paramValues.put("inviteCode", inviteCode);
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlTypeCode);
				// A null, empty or "0" reply takes the failure path; case 272 shows the fail popup
				// whatever obj holds.
				if (null == result || "".equals(result)|| result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					// parseData always returns text containing a comma, so str[1] exists.
					String[] str = parseData(result).split(",", -1);
					if (str[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = str[1];
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}
	/**
	 * optString gives "" for a missing key, so only malformed JSON leaves the "250" default. For
	 * example, {"code":"0"} becomes "0," and then 288.
	 */
	protected String parseData(String result) {
		String codes = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String desc = jsonObject.optString("desc");
			codes = code + "," + desc;
		} catch (JSONException e) {
		}
		return codes;
	}
	protected String StringFilter(String str) {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！ @#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			inviteCode = edit.getText().toString();
			String editable = edit.getText().toString();
			String str = StringFilter(editable.toString());
			// setText fires this watcher again, but the second pass finds nothing to strip, so it
			// stops there; the cursor is moved to the end.
			if (!editable.equals(str)) {
				edit.setText(str);
				edit.setSelection(str.length());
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
	 * Sleeps off the main thread, then posts 273 so the popup closes two seconds after it
	 * appeared.
	 */
	protected void openThread2() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2 * 1000);
					Message message = handler.obtainMessage();
					message.what = 273;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * After the two-second pause, it posts the dismiss and finishes this activity before starting
	 * DetailsActivity with TYPE 6.
	 */
	protected void openThread1() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2 * 1000);
					// Nothing is left to close or open once the user has left the page.
					if (getActivity() == null) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), DetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("TYPE", 6);
					intent.putExtras(bundle);
					Message message = handler.obtainMessage();
					message.what = 273;
					handler.sendMessage(message);
					getActivity().finish();
					startActivity(intent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private void showWindow1() {
		if (popupWindow == null) {
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.succeed, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
		}

	}

	@SuppressWarnings("deprecation")
	private void showWindow() {

		if (popupWindow == null) {
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fail, null);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
		}

	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 272:
				showWindow();
				openThread2();
				break;
			case 273:
				// several submissions can each schedule a dismiss for the same window
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow.setFocusable(false);
					// Clearing the field lets the next show call build a new popup.
					popupWindow = null;
				}
				break;
			case 288:
				Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
				showWindow1();
				openThread1();
				break;
			}
		}
	};
}
