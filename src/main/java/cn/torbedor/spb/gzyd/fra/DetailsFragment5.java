/*
 * Shows a paged grid of adverts for one of four categories, fetched by a signed HTTP request on a
 * worker thread and handed back to the main thread through a Handler. The spinner, pull-to-refresh
 * and scroll-to-end listeners all call openThread to post a page request. parseData turns the
 * reply into a "code,desc" string and appends the parsed page to hunca. handler then tags the
 * red-packet advert and appends that page to advt, the list the adapter shows. pageNum, flag,
 * notLoading and restarts are shared by these paths so that stale replies are dropped and only one
 * next-page load runs at a time.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.torbedor.spb.gzyd.adapter.VartulDetailsAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertsEntity;
import cn.torbedor.spb.gzyd.entity.HongbaoEntity;
import cn.torbedor.spb.gzyd.entity.ZongHongListEntity;
import cn.torbedor.spb.gzyd.helps.CpHelps;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;
import cn.torbedor.spb.gzyd.view.ProgressBar;

import com.baidu.appx.BDBannerAd;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment5 extends Fragment {
	SharedPreferences shareuser;
	private LinearLayout back;
	private Spinner spinner;
	/**
	 * True while the last parsed page held exactly 8 adverts with code "0", meaning another page
	 * may follow; scroll loading is allowed only while it is true.
	 */
	private boolean flag = true;
	/**
	 * Category id sent as categoryId; the spinner sets it to "3", "22", "5" or "10" for positions
	 * 0 to 3.
	 */
	private String ScategoryId = "3";
	/**
	 * Page to request next; scrolling increments it and a failed reply decrements it, so it can
	 * fall to 0 after a failed page 1.
	 */
	private int pageNum = 1;
	private HongbaoEntity baoentity = null;
	private ZongHongListEntity hongBaoEntity = null;
	/**
	 * Holds the page parsed from the latest reply; it is cleared before each request, so handler
	 * reads the new page at index 0.
	 */
	private ArrayList<ZongHongListEntity> hunca = new ArrayList<ZongHongListEntity>();
	/**
	 * Every advert shown so far, in page order; the adapter is refilled from this list after each
	 * successful page.
	 */
	private ArrayList<AdvertsEntity> advt = new ArrayList<AdvertsEntity>();
	private ProgressBar progressBar;
	private RelativeLayout appxBannerContainer;
	private RelativeLayout relayout1;
	private VartulDetailsAdapter varadapter;
	private PullToRefreshGridView gridview;
	/**
	 * Static, so one banner instance is shared by all fragments of this class and destroyed in
	 * onDestroy.
	 */
	private static BDBannerAd bannerAdView = null;
	MyApplication application;
	/**
	 * False while a request is in flight; set back to true only by handler, so a dropped stale
	 * reply leaves it to the newer request.
	 */
	private boolean notLoading = true;
	/** Counts the starts of the list at page 1; see openThread. */
	private volatile int restarts;
	private View view;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.details_content, null);
		shareuser = UserPrefsHelps.getPrefs(getActivity());
		initView();// 初始化
		// Runs after initView because it uses the views found there.
		useOpenThreadafter();
		return view;
	}

	private void initView() {// 初始化
		back = (LinearLayout) view.findViewById(R.id.back);
		spinner = (Spinner) view.findViewById(R.id.content_spinner);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);// 加载
		appxBannerContainer = (RelativeLayout) view.findViewById(R.id.appx_banner_container);// 容器
		relayout1 = (RelativeLayout) view.findViewById(R.id.relat_1);// 网络判断
		gridview = (PullToRefreshGridView) view.findViewById(R.id.content_gridview);// 列表

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		String[] datas = new String[] { "娱乐", "生活", "美食", "化妆" };
		ArrayAdapter<String> ada = new ArrayAdapter<String>(getActivity(),
				R.layout.textcolor, datas);
		spinner.setAdapter(ada);
	}

	public void useOpenThreadafter() {
		checkStatus();// 判断是否有网络
		varadapter = new VartulDetailsAdapter(getActivity(), shareuser);
		gridview.setAdapter(varadapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				// Each category choice resets paging and both lists, then starts again at page 1.
				switch (arg2) {
					case 0:
						ScategoryId = "3";
						pageNum = 1;
						hunca.clear();
						advt.clear();
						openThread(String.valueOf(pageNum), ScategoryId);
						break;
					case 1:
						ScategoryId = "22";
						pageNum = 1;
						hunca.clear();
						advt.clear();
						openThread(String.valueOf(pageNum), ScategoryId);
						break;
					case 2:
						ScategoryId = "5";
						pageNum = 1;
						hunca.clear();
						advt.clear();
						openThread(String.valueOf(pageNum), ScategoryId);
						break;
					case 3:
						ScategoryId = "10";
						pageNum = 1;
						hunca.clear();
						advt.clear();
						openThread(String.valueOf(pageNum), ScategoryId);
						break;
					default:
						break;
				}
			}
			@Override	
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				checkStatus();// 判断是否有网络
				pageNum = 1;
				hunca.clear();
				advt.clear();
				// The adapter is emptied at once so the old rows vanish before the new page
				// arrives.
				varadapter.clearDeviceList();
				openThread(String.valueOf(1), ScategoryId);
			}
		});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when scrolling stops with the last item visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (flag && notLoading) {
							// Only hunca is cleared; advt keeps the earlier pages so the new page
							// is appended to them.
							hunca.clear();
							notLoading = false;
							pageNum++;
							openThread(String.valueOf(pageNum), ScategoryId);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void checkStatus() {//判断是否有网络
		// Shows the relayout1 notice instead of the banner when there is no network, when the user
		// is not logged in and userType is "3" (the default), or when no userId is stored; only
		// when all three checks pass is the banner set up.
		if (!NetworkConnectedHelps.detect(getActivity())) {
			progressBar.setVisibility(View.GONE);
			relayout1.setVisibility(View.VISIBLE);
		} else if (!shareuser.getBoolean("isLogin", false)
				&& shareuser.getString("userType", "3").equals("3")) {
			progressBar.setVisibility(View.GONE);
			relayout1.setVisibility(View.VISIBLE);
		} else if (shareuser.getString("userId", "null").equals("null")) {
			progressBar.setVisibility(View.GONE);
			relayout1.setVisibility(View.VISIBLE);
		} else {
			bannerAdView = CpHelps.initCp(bannerAdView, appxBannerContainer,
					getActivity());
			relayout1.setVisibility(View.GONE);
		}
	}
	public void openThread(final String page, final String cate) {//打开线程联网
		// Page 1 starts the list again: replies still due to an earlier start are dropped,
		// and scrolling waits for this one.
		if ("1".equals(page)) {
			restarts++;
			notLoading = false;
		}
		// Captured now so the worker can tell after its request whether a newer start has
		// happened.
		final int restart = restarts;
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId",
						shareuser.getString("userId", "null"));
				paramValues.put("version", "1.0");
				paramValues.put("categoryId", cate);
				paramValues.put("pageNum", page);
				// Page size 8 matches the full-page test in parseData: a page of fewer than 8 ends
				// scroll loading.
				paramValues.put("pageSize", "8");
				paramValues.put("iccid", application.getIccid());
				paramValues.put("imei", application.getImei());
				paramValues.put("imsi", application.getImsi());
				// The signature covers the parameters without "sign", so it must be computed
				// before "sign" is put into the map.
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				String url = SaveUtil.urlHugeCategory;
				String result = HttpConnectionHelps.post(paramValues,
						url);
				// A reply to a list that has started again since is dropped.
				if (restart != restarts) {
					return;
				}
				// A null, empty or "0" reply is reported as a failure, with a fixed message in
				// place of the server text.
				if (!(result == null || result.equals("")
						|| result.equals("0"))) {
					// The limit -1 keeps an empty desc, so dataJ always has index 1; e.g. "0,ok"
					// gives code "0" and message "ok".
					String[] dataJ = parseData(result).split(",", -1);
					if (dataJ[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 0x120;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.obj = dataJ[1];
						message.what = 0x110;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 0x110;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Runs on the worker thread and writes hunca and flag as side effects. It returns "code,desc"
	 * only when data holds a non-empty adverts array; otherwise, or when the JSON lacks code, desc
	 * or data, it returns the fixed "250,…" string that openThread sends as a failure.
	 */
	public String parseData(String result) {
		String s = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			String jsonb = jsonObject.getString("data");
			if (jsonb.equals("{}") || jsonb.equals(null)) {
				s = "250,解析异常!!";
			} else {
				JSONObject jsd = jsonObject.getJSONObject("data");
				String jsons = jsd.getString("adverts");
				// An empty or null adverts list ends scroll loading.
				if (jsons.equals("[]") || jsons.equals("null")) {
					flag = false;
					s = "250,解析异常!!";
				} else {
					ZongHongListEntity hongBaoEntity = new Gson().fromJson(jsonb,
							 ZongHongListEntity.class);
					 hunca.add(hongBaoEntity);
					 
					try {
						// e.g. code "0" with 8 adverts keeps flag true; 7 adverts, another code,
						// or a null list sets it false.
						if (code.equals("0")
								&& hongBaoEntity.getAdverts().size() == 8) {
							flag = true;
						} else {
							flag = false;
						}
					} catch (Exception e) {
						flag = false;
					}
					s = code + "," + desc;
				}
			}
		} catch (JSONException e) {
		}
		return s;
	}
	/**
	 * Created on the main thread, so handleMessage runs on the main thread where views may be
	 * touched.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Failure: stops the refresh spinner and progress bar and lets scrolling load
				// again.
				case 0x110:
					gridview.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					notLoading = true;
					// The page that failed is asked again on the next scroll.
					pageNum -= 1;
					break;
				// Success: tags the advert that carries the red packet, then appends the page to
				// advt.
				case 0x120:
					gridview.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					notLoading = true;
					// 红包开始
					try {
						if (!hunca.get(0).getHongbao().equals(null)) {
							baoentity = hunca.get(0).getHongbao();
							if (!baoentity.toString().equals("null")) {
								// hongbaoSeat is 1-based; e.g. seat "3" gives c = 2, so the third
								// advert is tagged "ytag" and gets the hongbaoId while the others
								// get "ntag".
								int b = Integer.parseInt(baoentity
										.getHongbaoSeat());
								int c = b - 1;
								for (int i = 0; i < hunca.get(0).getAdverts()
										.size(); i++) {
									if (c == i) {
										hunca.get(0).getAdverts().get(i)
												.setTag("ytag");
										hunca.get(0).getAdverts().get(i)
												.setHongbaoId(baoentity.getHongbaoId());
									} else {
										hunca.get(0).getAdverts().get(i)
												.setTag("ntag");
									}
								}
							} else {
								for (AdvertsEntity ae : hunca.get(0)
										.getAdverts()) {
									ae.setTag("ntag");
								}
							}
						} else {
							for (AdvertsEntity ae : hunca.get(0).getAdverts()) {
								ae.setTag("ntag");
							}
						}
					} catch (Exception e) {
						try {
							if (hunca.get(0).getAdverts() != null) {
								for (AdvertsEntity ae : hunca.get(0)
										.getAdverts()) {
									ae.setTag("ntag");
								}
							}
						} catch (Exception e2) {

						}
					}
					// 红包结束
					try {
						// Both branches refill the adapter from advt; a short page also turns flag
						// off so scrolling asks no further.
						if (hunca.get(0).getAdverts().size() < 8) {
							flag = false;
							advt.addAll(hunca.get(0).getAdverts());
							varadapter.clearDeviceList();
							varadapter.setDeviceList(advt);
							varadapter.notifyDataSetChanged();
							break;
						} else {
							advt.addAll(hunca.get(0).getAdverts());
							varadapter.clearDeviceList();
							varadapter.setDeviceList(advt);
							varadapter.notifyDataSetChanged();
							break;
						}
					} catch (Exception e) {
						break;
					}
				default:
					break;
			}
		};
	};

	@Override
	public void onDestroy() {
		// Releases images held in memory by the shared image loader before the lists are dropped.
		ImageLoader.getInstance().clearMemoryCache();
		if (baoentity != null) {
			baoentity = null;
		}
		if (hongBaoEntity != null) {
			hongBaoEntity = null;
		}
		if (hunca.size() != 0) {
			hunca.clear();
			advt.clear();
			varadapter.clearDeviceList();
			gridview.removeAllViews();
			System.gc();
		}
		// The shared banner is destroyed with this fragment even though the static field still
		// refers to it.
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		super.onDestroy();
	}
}
