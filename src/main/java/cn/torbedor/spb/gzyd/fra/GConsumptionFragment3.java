/*
 * Shows the user's consumption records in a pull-to-refresh list that loads pages of ten from a
 * signed HTTP request. onCreateView checks the network and the saved userId before the first
 * request. openThread posts on a background thread, and parseData, on that same thread, stores the
 * page, the next page number and the refresh time in fields. The handler then runs on the main
 * thread, appends that page to arraylist and gives the whole list to the adapter. Pulling down
 * restarts at page 1, and pulling up asks for the next page until a short page has cleared flag.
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
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adapter.ConsumAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.TradeDetailsEntity;
import cn.torbedor.spb.gzyd.entity.TradeEntity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费购买记录列表
 */
public class GConsumptionFragment3 extends Fragment {
	private View view;
	private PullToRefreshListView listitem;// 获取列表
	private ConsumAdapter adapter;// Adapter
	private ProgressBar progressbar; // 加载动画
	/**
	 * Sent with every request; it is empty for the first one, then replaced by the refreshTime of
	 * each parsed page, and a pull-down keeps it.
	 */
	private String refreshTime = "";
	/**
	 * Page to request next, starting at 1; parseData adds one only after a full page of 10, so
	 * after two pages of 10 it is 3.
	 */
	private int pageNum = 1;	
	/**
	 * True while more pages may exist; parseData sets it false when a page holds fewer than 10
	 * entries, and only a pull-down sets it true again.
	 */
	private boolean flag = true; 
	private TradeDetailsEntity tradeDetailsentity = null;
	/**
	 * Latest page, written by parseData on the worker thread and read by the handler for message
	 * 288.
	 */
	private ArrayList<TradeEntity> tradeEntity = null; 
	/**
	 * All pages loaded since the last pull-down, in order; for message 288 the handler gives the
	 * adapter this whole list.
	 */
	private ArrayList<TradeEntity> arraylist = new ArrayList<TradeEntity>();
	private LinearLayout tuichu;// 退出
	private Spinner spinner;// 分类下拉框
	String[] datas = { "消 费" }; // 下拉框的数据变量
	MyApplication application;// application
	SharedPreferences shareuser;
	private LinearLayout ss; // 网络操作错误布局
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.details_consumption, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initview();
		useOpenThreadafter();
		return view;
	} 
	/**
	 * 初始化控件
	 */
	private void initview() {
		progressbar = (ProgressBar) view.findViewById(R.id.consump_progressbar);
		tuichu = (LinearLayout) view.findViewById(R.id.back);
		spinner = (Spinner) view.findViewById(R.id.consump_spinner);
		ss = (LinearLayout) view.findViewById(R.id.ss);
		listitem = (PullToRefreshListView) view
				.findViewById(R.id.consum_tolistview);

		tuichu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		adapter = new ConsumAdapter(getActivity());
		listitem.setAdapter(adapter);
		listitem.setMode(PullToRefreshBase.Mode.BOTH);// 支持上拉和下拉   
		listitem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override   
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {    
				// Paging is reset and the list emptied before the request, so the first page
				// replaces what was shown instead of being added to it.
				flag = true;
				pageNum = 1;
				arraylist.clear();
				openThread(refreshTime, String.valueOf(pageNum));   
				Toast.makeText(getActivity(),"当前已是最新数据", Toast.LENGTH_SHORT).show();   
			}  

			@Override 
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (flag == true) {
					openThread(refreshTime, String.valueOf(pageNum));
				} else {
					//如果flag为false则直接添加提示数据的Toast
					Toast.makeText(getActivity(),"没有更多数据了", Toast.LENGTH_SHORT).show();   
					// No request runs, so the pull ends here.
					listitem.onRefreshComplete();
				}
			}
		});
		
		spinner.setPrompt("请选择");
		ArrayAdapter<String> ada = new ArrayAdapter<String>(getActivity(), R.layout.textcolor, datas);
		spinner.setAdapter(ada);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 先判断网络在判断userid是否保存，在open线程
	 */
	public void useOpenThreadafter() {

		if (NetworkConnectedHelps.detect(getActivity())) {
			// A missing userId reads as the literal "null", the same default the request uses; in
			// that case no request is sent, the loading animation is hidden and the error layout
			// ss is shown.
			if (shareuser.getString("userId", "null").equals("null")) {
				progressbar.setVisibility(View.GONE);
				ss.setVisibility(View.VISIBLE);
			} else {
				openThread(refreshTime, String.valueOf(pageNum));
			}
		} else {
			progressbar.setVisibility(View.GONE);
			ss.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the request map, signs it with the saved token, posts it and reports the outcome to
	 * handler as 288 for a parsed page or 272 for a failure.
	 */
	public void openThread(final String refreshtime, final String pagenum) { 

		new Thread() {
			@Override
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("refreshTime", refreshtime);
				paramValues.put("pageNum", pagenum);
				paramValues.put("version", "1.0");
				paramValues.put("pageSize", "10");
				// The signature covers the five parameters above and is put in the map only after
				// signing, so it is not part of its own input.
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				paramValues.put("sign", sign);

				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlTradeDetails);
				// Empty, blank, "0" and "null" bodies count as failure without any parsing.
				if (result == null || result.equals("") || result.equals("0") || result.equals(" ") || result.equals("null")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272; 
					handler.sendMessage(message);
				} else {
					// Every string parseData returns contains a comma, so string[1] is always
					// present; the limit -1 keeps an empty desc instead of dropping it.
					String[] string = parseData(result).split(",", -1);
					// Only code 0 with non-empty data yields "0" here; every failure path in
					// parseData starts with 250.
					if (string[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message); 
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = string[1];
						handler.sendMessage(message);
					}
				}

			}
		}.start();
	}

	/**
	 * 解析JSON
	 */
	public String parseData(String result) {
		// Returned unchanged when the body is not JSON or lacks code or desc, since getString then
		// throws.
		String string = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if (code.equals("0")) {

				String data = jsonObject.getString("data");
				// A data value of "{}", an empty value, or one ending in a space counts as no
				// records: 250 is returned and the paging fields stay as they were.
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					string = "250,内容为空!!";
				} else {
					Gson tradedetailsEntity = new Gson();
					tradeDetailsentity = tradedetailsEntity.fromJson(data, TradeDetailsEntity.class);
					refreshTime = tradeDetailsentity.getRefreshTime(); 
					tradeEntity = tradeDetailsentity.getDetailList(); 
					// Example: with pageSize 10, a page of 10 entries moves pageNum from 1 to 2,
					// while a page of 4 leaves pageNum and sets flag false, so the next pull-up
					// only shows a toast.
					if (tradeEntity.size() != 10) {
						flag=false;
					}else {
						pageNum = pageNum + 1;
					}
					
					string = code + "," + desc;
				}
			} else {
				string = "250,内容为空!";
			}
		} catch (JSONException e) {
		}
		return string;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Failure: stops the pull animation and shows a fixed toast; msg.obj is not read.
			case 272:
				progressbar.setVisibility(View.GONE);
				listitem.onRefreshComplete();
				Toast.makeText(getActivity(), "信息获取失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 288:
				progressbar.setVisibility(View.GONE);
				listitem.onRefreshComplete();
				// Appends the latest page, then reloads the adapter from the full list, so earlier
				// pages stay visible.
				arraylist.addAll(tradeEntity);
				adapter.clearDeviceList();
				adapter.setDeviceList(arraylist);
				break;
							 
			}
		};
	};
	@Override
	public void onDestroy() {
		// Drops the loaded records, and empties the adapter if any were shown.
		datas=null;
		if (tradeDetailsentity!=null) {
			tradeDetailsentity=null;
		}
		if (tradeEntity!=null) {
			tradeEntity.clear();
		}
		if (arraylist.size()!=0) {
			arraylist.clear();
			adapter.clearDeviceList();
		} 
		super.onDestroy();
	}
}
