/*
 * Shows an income breakdown screen. A spinner picks the income type, pull gestures step through
 * three query periods, and each choice starts a background request. openThread builds a signed
 * parameter map and posts it. parseData stores the parsed entity in incomeEntity, then the worker
 * sends message 288 (success) or 272 (failure) to the handler, which is bound to the looper of the
 * thread that created the fragment. The handler labels the month average, finds the largest detail
 * value as max and passes the list and max to the adapter. onCreateView must set shareuser before
 * any request, because openThread reads it.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adapter.IncomeAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.IncomeDetailsEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;
import cn.torbedor.spb.gzyd.view.ProgressBar;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GEarningFragement5 extends Fragment {

	private ProgressBar progressbar;
	private View view1;
	private LinearLayout tuichu;
	private Spinner spinner;
	private TextView tv1,tv2;
	private PullToRefreshListView listitem;
	/**
	 * Both are sent as request parameters. In the handler's labels, queryTime "0" is the current
	 * month, "1" the previous month and "2" the month before that.
	 */
	private String incomeType = "0",queryTime = "0";
	private ArrayAdapter<String> ada;
	private IncomeAdapter adapter;
	IncomeDetailsEntity incomeEntity = null;
	/**
	 * Records which queryTime the pull gestures have reached. The refresh listener keeps it from 0
	 * to 3, and a spinner selection resets it to 0.
	 */
	int pageOffset = 0;
	SharedPreferences shareuser;

	/**
	 * Largest detail value of the last successful response, handed to the adapter with the list.
	 * It starts at 1.0 and keeps its previous value when a response has no details.
	 */
	Double max = 1.0 ;
	MyApplication application ;
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 288 is only sent after parseData returned code "0", which is also the only path that
			// assigns incomeEntity.
			case 288:
				progressbar.setVisibility(View.GONE);
				// Calendar.MONTH is zero-based, so month+1 is the current month's number (March
				// gives month 2, label "3月份"). month is the previous month and month-1 the one before.
				int month =  Calendar.getInstance().get(Calendar.MONTH);
					if (queryTime.equals("0")) {
						tv1.setText(month+1+"月份平均收益");
						try {
						tv2.setText(incomeEntity.getMonthAvg());
						} catch (Exception e) {

							tv2.setText("0.00");
						}
					} else if (queryTime.equals("1")) {
						tv1.setText(month+"月份平均收益");
						tv2.setText(incomeEntity.getMonthAvg());

					} else if (queryTime.equals("2")) {
						// This is true for January (month 0) and February (month 1). In February,
						// month-1 is 0, so the label falls back to "12月份" instead of "0月份".
						if (month-1<=0) {
							tv1.setText("12月份平均收益");
							tv2.setText(incomeEntity.getMonthAvg());

						}else {
							tv1.setText(month-1+"月份平均收益");
							tv2.setText(incomeEntity.getMonthAvg());
						}
					}
					// With an empty list the search below is skipped and max is not updated.
					if (incomeEntity.getDetailList().size()!=0) {
						Double values[] = new Double[incomeEntity.getDetailList().size()];
						for (int i = 0; i < incomeEntity.getDetailList().size(); i++) {
							values[i]=Double.parseDouble(incomeEntity.getDetailList().get(i).getValue());
						}
						// bubble sort so the last element holds the maximum
						for (int i = 0; i < values.length-1; i++) {
							for (int j=0;j<values.length-1-i;j++) {
								if (values[j]>values[j+1]) {
									double temp=values[j+1];
									values[j+1]=values[j];
									values[j]=temp;
								}
							}
						}
						// After the ascending sort the last slot holds the maximum. For example,
						// {3.0, 1.5, 2.0} sorts to {1.5, 2.0, 3.0}, giving max 3.0.
						max = values[values.length-1];
					}
					// Each successful response replaces the whole list rather than appending a
					// page.
					adapter.clearDeviceList();
					adapter.setDeviceList(incomeEntity.getDetailList(), max);
				listitem.onRefreshComplete();
				break;
			// On failure only the progress bar and refresh indicator are cleared, so the labels
			// and list keep their previous content.
			case 272:
				progressbar.setVisibility(View.GONE);
				listitem.onRefreshComplete();
				break;
			}

		};
	};

	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view1 = inflater.inflate(R.layout.details_earnings, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initview();
		adapter = new IncomeAdapter(getActivity());
		listitem.setAdapter(adapter);
		useOpenThreadafter();
		return view1;
	}

	/**
	 * A request is only made when a network is detected and the user is logged in or has a
	 * userType other than "3". The stored userId must also not end in "null", which is the default
	 * when it is absent.
	 */
	public void useOpenThreadafter(){
		if(NetworkConnectedHelps.detect(getActivity())){
			if((shareuser.getBoolean("isLogin",false) || !shareuser.getString("userType","3").equals("3")) &&
					(!shareuser.getString("userId","null").endsWith("null"))){
				openThread(incomeType, queryTime);
			}

		}

	}

	private void initview() {
		progressbar = (ProgressBar) view1.findViewById(R.id.reward_progressbar);
		tuichu = (LinearLayout) view1.findViewById(R.id.back);
		spinner = (Spinner) view1.findViewById(R.id.reward_spinner);
		tv1 = (TextView) view1.findViewById(R.id.reward_tv1);
		tv2 = (TextView) view1.findViewById(R.id.reward_tv2);
		listitem = (PullToRefreshListView) view1.findViewById(R.id.reward_listview);
		
		tuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// 显示类型
		String[] datas = new String[] { "现金", "金币", "话费" };
		// BOTH enables pull-down (earlier period) and pull-up (older period) on the same list.
		listitem.setMode(PullToRefreshBase.Mode.BOTH);
		listitem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Steps one period back. From 2 it goes to 1 and loads queryTime "1". From 3 it
				 // becomes 2, is forced to 1 and also loads "1". From 0 it becomes -1, so the else
				 // branch reloads "0", resets to 0 and shows the toast.
				 pageOffset--;
				 if (pageOffset<3&&pageOffset>=0) {
					if(pageOffset==2){
						pageOffset=1;
					}
					switch (pageOffset) {
					case 0:
						queryTime="0";
						openThread(incomeType, queryTime);
						break;
					case 1:
						queryTime="1";
						openThread(incomeType, queryTime);
						
						break;
					}
				}else {
					queryTime="0";
					openThread(incomeType, queryTime);
					pageOffset=0;
					Toast.makeText(getActivity(), "当前没有最新数据了", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Steps one period forward. 1 loads queryTime "1" and 2 loads "2".
				 pageOffset++;
				  if(pageOffset<3){
			       switch(pageOffset){
			       case 1:
			    	   queryTime="1";
			    	   openThread(incomeType, queryTime);
			       break;
			       case 2:
			    	   queryTime="2";
			    	   openThread(incomeType, queryTime);
			       break;
			       default:
			    	   listitem. onRefreshComplete();
			       break;
			       }
				  }else{
					   // Past the oldest period the offset is pinned at 3 and no request is made.
					   // The refresh indicator is closed one second later via postDelayed.
					   pageOffset=3;
					    Toast.makeText(getActivity(), "当前没有更多数据了", Toast.LENGTH_SHORT).show();
					     listitem.postDelayed(new Runnable() {
							@Override
							public void run() {
								listitem.onRefreshComplete();
							}
						}, 1000);
				  }
			}
		});
		ada = new ArrayAdapter<String>(getActivity(), R.layout.textcolor, datas);
		spinner.setAdapter(ada);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Choosing a type always restarts at the current month with offset 0 before
				// reloading.
				incomeType = "0";
				queryTime = "0";
				pageOffset = 0;
				switch (arg2) {
				case 0:
					incomeType = "0";
					openThread(incomeType, queryTime);
					break;
				case 1:
					incomeType = "1";
					openThread(incomeType, queryTime);
					break;
				case 2:
					incomeType = "2";
					openThread(incomeType, queryTime);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Runs the request on a new thread. The sign is computed over the four parameters and the
	 * token before "sign" itself is added, so it is not part of the signed set. A null result, or
	 * one equal to "", "0", " " or "null", is treated as failure.
	 */
	public void openThread(final String incometype, final String querytime) {
		new Thread() {
			public void run() {

				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("incomeType", incometype);
				paramValues.put("queryTime", querytime);
				paramValues.put("version", "1.0");
				String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,SaveUtil.urlIncomeDetails);
				if (result != null && !result.equals("") && !result.equals("0")&& !result.equals(" ")&& !result.equals("null")) {
					String josejson = parseData(result);
					// Every string parseData returns contains a comma, so index 1 exists. The -1
					// limit keeps an empty desc as a field.
					String[] jsejson = josejson.split(",", -1);
					if(jsejson[0].equals("0")){
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						// The handler does not read obj; only what selects the branch.
						message.obj = jsejson[1];
						handler.sendMessage(message);
					}

				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Returns "code,desc" on success and "250,…" when the code is not "0", when data is "{}" or
	 * "", when data ends with a space, or on a JSON error. incomeEntity is only replaced on
	 * success.
	 */
	public String parseData(String result) {
		String codes = null, desc = null;
		String josejson = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			codes = jsonObject.getString("code");
			desc = jsonObject.getString("desc");
			if (!codes.equals("0")) {
				josejson = "250,内容为空!";
			} else {
				String data = jsonObject.getString("data");
				if (data.equals("{}")||data.equals("")||data.endsWith(" ")) {
					josejson = "250,内容为空!!";
				} else {
					incomeEntity = new Gson().fromJson(data,IncomeDetailsEntity.class);
					josejson = codes + "," + desc;
				}
			}
		} catch (JSONException e) {
		}

		return josejson;
	}
	@Override
	public void onDestroy() {
		if (incomeEntity!=null) {
			incomeEntity = null;
		}
		super.onDestroy();
	}
}
