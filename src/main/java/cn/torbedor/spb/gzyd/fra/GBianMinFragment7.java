/*
 * Shows a pull-to-refresh list of adverts for one category, with a one-row grid of child
 * categories that changes which category the list shows. Each request runs on a new thread, which
 * signs its parameters with the stored token and posts them. The parse methods store the parsed
 * entity and the paging state (pagenumber, refreshTime, flag), and the worker then sends message
 * 272, 273, 288 or 289 to the handler, which updates the views. Page requests come from creation,
 * grid clicks, pull-down and scroll-state changes, and each page-1 request bumps restarts so older
 * replies still in flight are dropped.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adapter.BianMinAdapter;
import cn.torbedor.spb.gzyd.adapter.ChildCategoryAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ChildCategoryEntity;
import cn.torbedor.spb.gzyd.entity.ChildCategorysEntity;
import cn.torbedor.spb.gzyd.entity.PadvertsEntity;
import cn.torbedor.spb.gzyd.entity.ParticularAdvertsEntity;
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

public class GBianMinFragment7 extends Fragment {
	private PullToRefreshListView pulistview;
	private GridView gridview;
	private BianMinAdapter adapter = null;
	/**
	 * All pages loaded so far for the current category; on each success the adapter is given this
	 * whole list again.
	 */
	ArrayList<PadvertsEntity> padverts = new ArrayList<PadvertsEntity>();
	/**
	 * Written by parseData on a worker thread just before message 288 is sent, then read by the
	 * handler.
	 */
	private ParticularAdvertsEntity parEntity = null;
	private View view;
	/**
	 * Sent as queryTime and replaced by the refresh time of each parsed advert reply.
	 */
	private String refreshTime = "";
	private int pagenumber = 1;
	/**
	 * Matches the parent id that openThread_1 asks child categories for, so the list first shows
	 * that category.
	 */
	private String categoryId = "26";
	/**
	 * Set false by parseData when a page holds more than 10 adverts; while false, scrolling
	 * requests nothing until a pull-down sets it back to true.
	 */
	private boolean flag = true;
	private boolean notLoading = true;
	/** Counts the starts of the list at page 1; see openThread. */
	private volatile int restarts;
	private LinearLayout back;
	private ChildCategoryAdapter clildadapter = null;
	private ChildCategoryEntity ChEntity = null;
	/**
	 * Grid position of the item highlighted last, so the next click can gray it again.
	 */
	private int post;
	/**
	 * Starts at 1, so the first click has no earlier highlight to reset.
	 */
	private int click = 1;
	private ArrayList<ChildCategorysEntity> CAtelist = new ArrayList<ChildCategorysEntity>();
	SharedPreferences shareuser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be read before the first request, because both worker threads read userId and token
		// from it.
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		view = inflater.inflate(R.layout.details_bianmin, null);
		initView();
		clildadapter = new ChildCategoryAdapter(getActivity());
		adapter = new BianMinAdapter(getActivity());
		pulistview.setAdapter(adapter);
		useOpenThreadafter();
		return view;
	}

	/**
	 * 登录过以后的操作
	 */
	private void useOpenThreadafter() {
		if (NetworkConnectedHelps.detect(getActivity())) {
			// Loads only for a logged-in user or a userType other than "3"; the missing-key
			// default "3" counts as not allowed.
			if (shareuser.getBoolean("isLogin", false)
					|| !shareuser.getString("userType", "3").equals("3")) {
				// A missing userId reads as "null", which this check rejects.
				if (!shareuser.getString("userId", "null").endsWith("null")) {
					openThread_1();
					openThread(refreshTime, String.valueOf(pagenumber),
							categoryId);
				}
			}
		}
	}

	/**
	 * 加载控件
	 */

	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		pulistview = (PullToRefreshListView) view
				.findViewById(R.id.bianmin_listview);
		gridview = (GridView) view.findViewById(R.id.bianmin_grid);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only from the second click on is there an earlier highlight at post to set back
				// to gray.
				if (click > 1) {
					TextView tv = ((TextView) parent.getChildAt(post)
							.findViewById(R.id.hscroolow_textview));
					tv.setTextColor(Color.parseColor("#B7B7B7"));
				}
				post = position;
				click += 1;

				TextView tv = (TextView) view
						.findViewById(R.id.hscroolow_textview);
				tv.setTextColor(Color.parseColor("#00AAEE"));
				// Switching category starts again from page 1; because pageNum is "1", openThread
				// bumps restarts and drops replies for the old category.
				categoryId = CAtelist.get(position).getChildCategoryId();
				pagenumber = 1;
				padverts.clear();
				openThread(refreshTime, String.valueOf(pagenumber), categoryId);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Only pull-down is enabled, so onPullUpToRefresh never runs; later pages come from the
		// scroll listener below.
		pulistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pulistview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		pulistview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pulistview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多...");
		pulistview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pulistview.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即刷新");
		pulistview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"加载中...");
		pulistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down empties the list and the adapter first, so the page-1 reply
						// replaces the list instead of adding to it.
						pagenumber = 1;
						padverts.clear();
						adapter.clearDeviceList();
						flag = true;
						openThread(refreshTime, String.valueOf(pagenumber),
								categoryId);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		pulistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public synchronized void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// notLoading blocks a second page request while one is in flight; the handler sets it
				// back to true on message 272 or 288.
				if (flag) {
					if (notLoading) {
						notLoading = false;
						openThread(refreshTime, String.valueOf(pagenumber),
								categoryId);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// A failed or empty advert reply: loading is allowed again and the spinner stops, but
			// the list stays as it was.
			case 272:
				notLoading = true;
				pulistview.onRefreshComplete();
				break;

			case 288:
				notLoading = true;
				pulistview.onRefreshComplete();
				if (parEntity != null) {
					// Adds the new page to the earlier ones, then hands the adapter the full list.
					padverts.addAll(parEntity.getPadverts());
					adapter.clearDeviceList();
					adapter.setDeviceList(padverts);
				}

				break;
			// Message 273, sent when the category request fails, has no case and is ignored.
			case 289:
				CAtelist = ChEntity.getChildCategorys();
				// Passes the activity, which setview casts to Activity to read the display
				// density.
				setview(CAtelist, getActivity());
				break;
			}
		}

	};

	public void openThread(final String refreshTime, final String pageNum,
			final String categoryId) {
		// Page 1 starts the list again: replies still due to an earlier start are dropped,
		// and scrolling waits for this one.
		if ("1".equals(pageNum)) {
			restarts++;
			notLoading = false;
		}
		final int restart = restarts;
		new Thread() {
			@Override
			public void run() {
				// 设置参数
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				paramValues.put("categoryId", categoryId);
				paramValues.put("queryTime", refreshTime);
				paramValues.put("pageNum", pageNum);
				// Ten items per page; parseData counts a reply of 1 to 10 adverts as a page that
				// can be followed by another.
				paramValues.put("pageSize", "10");
				paramValues.put("version", "1.0");
				// 生成签名
				String sign = SignUtils
						.sign(paramValues, shareuser
								.getString("token", "null"));
				paramValues.put("sign", sign);
				// 连接网路
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlParticularAdverts);
				// A reply to a list that has started again since is dropped.
				if (restart != restarts) {
					return;
				}
				// The raw reply is printed to standard output before it is checked.
				System.out.println("阿明-----》》" + result);
				// Empty, blank, "0" and "null" replies are all treated as failures without being
				// parsed.
				if (result == null || result.equals("") || result.equals("0")
						|| result.equals(" ") || result.equals("null")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					String paseData = parseData(result);
					// Every string parseData returns has a comma, and the limit -1 keeps a
					// trailing empty field, so data[1] exists even when desc is empty.
					String[] data = paseData.split(",", -1);
					if (data[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = data[1];
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	/**
	 * 解析JOSN
	 */
	public String parseData(String result) {
		try {
			// Starts out as the parse-error result; every path below replaces it unless a
			// JSONException is thrown.
			String parser = "250,解析异常!!";
			JSONObject jobj = new JSONObject(result);
			// 获取status是都是success
			String status = jobj.getString("code");
			String msg = jobj.getString("desc");
			// Only code "0" counts as success; any other code gives the "250" empty result, so the
			// worker sends message 272.
			if (status.equals("0")) {
				// 获取数据data里的内容
				String data = jobj.getString("data");
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					parser = "250,内容为空!!";
				} else {
					// 广告内容
					String first = jobj.getJSONObject("data").getString(
							"padverts");
					// An empty or "null" advert array counts as empty content, so the page counter
					// is never advanced by an empty page.
					if (first.equals("[]") || first.equals("null") || first.equals("")
							|| first.endsWith(" ")) {
						parser = "250,内容为空!!";
					} else {
						Gson gson = new Gson();
						parEntity = gson.fromJson(data,
								ParticularAdvertsEntity.class);
						refreshTime = parEntity.getRefreshTime();
						// Example: a page of 10 adverts moves pagenumber from 1 to 2 for the next
						// scroll; a page of 12 sets flag to false and stops scroll loading.
						if (parEntity.getPadverts().size() <= 10
								&& parEntity.getPadverts().size() > 0) {
							pagenumber += 1;
						} else {
							flag = false;
						}
						// Returns the code and desc joined by a comma, so data[0] is "0" and the
						// worker sends message 288.
						parser = status + "," + msg;
					}
				}
			} else {
				// 返回内容为空
				parser = "250,内容为空!";
			}
			return parser;
		} catch (JSONException e) {
			return "250,解析异常!!";
		}
	}

	public void openThread_1() {
		new Thread() {
			@Override
			public void run() {
				// 设置参数
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				// Always asks for the children of category "26", whatever categoryId holds at the
				// time.
				paramValues.put("categoryId", "26");
				paramValues.put("version", "1.0");
				String sign = SignUtils
						.sign(paramValues, shareuser
								.getString("token", "null"));
				paramValues.put("sign", sign);
				// 连接网路
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlGetChildCategory);
				if (result == null || result.equals("") || result.equals("0")
						|| result.equals(" ") || result.equals("null")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				} else {
					String paseData = parseData_1(result);
					String[] data = paseData.split(",", -1);
					if (data[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = data[1];
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	/**
	 * 解析JOSN
	 */
	public String parseData_1(String result) {
		try {
			String parser = "250,解析异常!!";
			JSONObject jobj = new JSONObject(result);
			// 获取status是都是success
			String status = jobj.getString("code");
			String msg = jobj.getString("desc");
			if (status.equals("0")) {
				// 获取数据data里的内容
				String data = jobj.getString("data");
				if (data.equals("{}") || data.equals("") || data.endsWith(" ")) {
					parser = "250,内容为空!!";
				} else {
					// 子分类内容
					String first = jobj.getJSONObject("data").getString(
							"childCategorys");
					if (first.equals("[]") || first.equals("null") || first.equals("")
							|| first.endsWith(" ")) {
						parser = "250,内容为空!!";
					} else {
						Gson gson = new Gson();
						// Stored for the handler, which reads its child categories when message
						// 289 arrives.
						ChEntity = gson.fromJson(data,
								ChildCategoryEntity.class);
						parser = status + "," + msg;
					}
				}
			} else {
				// 返回内容为空
				parser = "250,内容为空!";
			}
			return parser;
		} catch (JSONException e) {
			return "250,解析异常!!";
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the parsed entities, lists and adapters when the fragment is destroyed.
		if (parEntity != null) {
			parEntity = null;
		}
		if (ChEntity != null) {
			ChEntity = null;
		}
		CAtelist.clear();
		padverts.clear();
		if (adapter != null) {
			adapter = null;
			clildadapter = null;
		}
	}

	public void setview(ArrayList<ChildCategorysEntity> CAtelist, Context context) {
		int size = CAtelist.size();

		// Item width in dp before scaling by density.
		int length = 100;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float density = dm.density;
		// Example: 5 categories at density 2 give a grid 5 × 104 × 2 = 1040 px wide and items 200
		// px wide, all in one row.
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth);
		gridview.setHorizontalSpacing(5);
		// One column per category makes the grid a single horizontal row.
		gridview.setNumColumns(size);
		gridview.setAdapter(clildadapter);
		// A transparent selector, so only the text color set on click marks the chosen item.
		gridview.setSelector(new ColorDrawable(0x00)); 
		// The adapter was created in onCreateView before any reply, so it is filled here with the
		// new list.
		clildadapter.clearDeviceList();
		clildadapter.setDeviceList(CAtelist);

	}
}
