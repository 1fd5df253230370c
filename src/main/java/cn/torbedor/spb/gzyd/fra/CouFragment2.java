/*
 * Shows coupons of type "1" in a pull-to-refresh list, ten rows per page, from the coupon-details
 * endpoint. onCreateView inflates the layout and wires the list, then useOpenThreadafter shows the
 * fallback layout or sends the first request. openThread posts each request from a new thread, and
 * parseData decodes the reply into fields and updates the paging state. The outcome reaches the
 * main thread as a Handler message, where a good page is appended to arraylist and given to the
 * adapter.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adapter.CouponFragAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.CouponDetailsEntity;
import cn.torbedor.spb.gzyd.entity.CouponEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouFragment2 extends Fragment {

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.coufra2, null);

		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();
		// useOpenThreadafter depends on lin, listview and adapter, so initView has to run before
		// it.
		useOpenThreadafter();

		return view;
	}

	private void initView() {
		lin = (LinearLayout) view.findViewById(R.id.ss);
		listview = (PullToRefreshListView) view
				.findViewById(R.id.confra1_tolistview);

		adapter = new CouponFragAdapter(getActivity());
		listview.setAdapter(adapter);
		// Both pull directions are enabled, and each pull must end with onRefreshComplete, either
		// in the listener or in the handler.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets paging to page 1, re-enables loading more and drops shown rows,
				// while the last refreshTime is sent as before.
				flag = true;
				pageNum = 1;

				arraylist.clear();
				openThread(refreshTime, String.valueOf(pageNum));
				Toast.makeText(getActivity(), "当前已是最新数据", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// flag is false once a page arrived with other than ten rows, and then no request
				// is made.
				if (flag) {

					openThread(refreshTime, String.valueOf(pageNum));

				} else {
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					// No request runs, so the pull ends here.
					listview.onRefreshComplete();
				}
			}
		});
	}

	public void useOpenThreadafter() {
		if (!NetworkConnectedHelps.detect(getActivity())) {
			lin.setVisibility(View.VISIBLE);
		} else {

			// "null" is the default for a missing userId, so it stands for a user who is not
			// logged in.
			if (shareuser.getString("userId", "null").equals("null")) {// 根据是否登陆，然后显示布局
				lin.setVisibility(View.VISIBLE);
			} else {
				// The first load sends page "1", as a pull-down does.
				openThread(refreshTime, String.valueOf(pageNum));
			}

		}
	}

	/**
	 * true while more pages may exist; parseData clears it after a short page and a pull-down sets
	 * it again.
	 */
	private boolean flag = true;
	/**
	 * Copied from the last successful reply and sent with every later request; empty before the
	 * first.
	 */
	private String refreshTime = "";
	private int pageNum = 1;
	/**
	 * 刷新列表
	 */
	private PullToRefreshListView listview;
	private CouponFragAdapter adapter;
	private CouponDetailsEntity conpondetaEntity = null;
	private ArrayList<CouponEntity> coulist = null;
	private ArrayList<CouponEntity> arraylist = new ArrayList<CouponEntity>();

	public void openThread(final String refreshtime, final String pagenum) {
		new Thread() {
			public void run() {

				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				paramValues.put("refreshTime", refreshtime);
				paramValues.put("couponType", "1");
				paramValues.put("pageNum", pagenum);
				paramValues.put("version", "1.0");
				paramValues.put("pageSize", "10");
				// The signature is computed over the six parameters with the stored token, before
				// "sign" is added to the map.
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				paramValues.put("sign", sign);

				String url = SaveUtil.urlCouponDetails;
				String result = HttpConnectionHelps.post(paramValues, url);

				// A null, empty, blank, "0" or "null" body is a failure and only ends the refresh.
				if (result == null || result.equals("") || result.equals("0")
						|| result.equals(" ") || result.equals("null")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					// parseData gives "code,desc"; code "0" means coulist now holds the new page,
					// so message 288 follows.
					String[] array = parseData(result).split(",", -1);
					if (array[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {

						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = array[1];
						handler.sendMessage(message);
					}

				}

			};
		}.start();

	}

	/**
	 * Turns the JSON reply into "code,desc", with code "250" for every failure, including a
	 * JSONException, so the worker thread gets no exception; on success it updates refreshTime,
	 * coulist and flag or pageNum.
	 */
	public String parseData(String result) {
		String msg = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);

			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			if (code.equals("0")) {

				String data = jsonObject.getString("data");
				// A data value that is empty, "{}" or ends with a space counts as no content and
				// leaves paging unchanged.
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					msg = "250,内容为空!!";
				} else {
					Gson gson = new Gson();
					conpondetaEntity = gson.fromJson(data,
							CouponDetailsEntity.class);
					refreshTime = conpondetaEntity.getRefreshTime();
					coulist = conpondetaEntity.getDetailList();
					// Example: a full page of 10 rows raises pageNum from 1 to 2; a page of 4 rows
					// clears flag, so the next pull-up only shows a toast.
					if (coulist.size() != 10) {
						flag = false;
					} else {
						pageNum++;
					}

					msg = code + "," + desc;
				}
			} else {
				msg = "250,内容为空!";
			}
		} catch (JSONException e) {

		}
		return msg;
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 288:
				listview.onRefreshComplete();

				// Only the latest page is in coulist, so it is added to arraylist before the
				// adapter gets the whole list.
				arraylist.addAll(coulist);
				adapter.clearDeviceList();
				adapter.setDeviceList(arraylist);

				break;
			case 272:
				listview.onRefreshComplete();

				break;
			}

		};
	};
	private LinearLayout lin;
	private View view;
	SharedPreferences shareuser;

	@Override
	public void onDestroy() {
		// The adapter is cleared only when arraylist still holds rows.
		if (conpondetaEntity != null) {
			conpondetaEntity = null;
		}
		if (coulist != null) {
			coulist.clear();
		}

		if (arraylist.size() != 0) {
			arraylist.clear();
			adapter.clearDeviceList(); // 清空 CouponFragAdapter 里的 list
		}
		super.onDestroy();
	}

}
