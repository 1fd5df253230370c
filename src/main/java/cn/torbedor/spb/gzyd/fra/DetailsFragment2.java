/*
 * Shows a grid of adverts for one of four categories picked from a spinner, loaded from a server
 * eight at a time. onCreateView finds the views, then wires spinner selection, pull-to-refresh and
 * scroll-to-end to openThread, which posts signed parameters on a worker thread. parseData turns
 * the reply into a ZongHongListEntity added to hunca and sets flag; the thread then sends 288 on
 * code "0" or 272 otherwise to the handler. The handler tags the new page's adverts, appends them
 * to advt and gives the whole list to the adapter. pageNum, flag, notLoading and restarts are
 * shared by the listeners, the worker thread and the handler.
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

public class DetailsFragment2 extends Fragment {
	private View view;
	private LinearLayout back;
	private Spinner spinner;
	private RelativeLayout appxBannerContainer;
	private RelativeLayout relayout1;
	/**
	 * True while more pages may follow: parseData sets it only when code is "0" and the page holds
	 * exactly eight adverts, and the handler clears it when a page has fewer than eight.
	 */
	private boolean flag = true;
	private ProgressBar progressBar;
	private PullToRefreshGridView gridview;
	private VartulDetailsAdapter varadapter;
	/**
	 * Server category id of the selected spinner entry; "10" belongs to position 0.
	 */
	private String ScategoryId = "10";
	/**
	 * 1-based page last asked for; the scroll listener raises it before a request and the 272 case
	 * lowers it again.
	 */
	private int pageNum = 1;
	private static BDBannerAd bannerAdView = null;
	private HongbaoEntity baoentity = null;
	private ZongHongListEntity hongBaoEntity=null;
	private ArrayList<ZongHongListEntity> hunca = new ArrayList<ZongHongListEntity>();
	/**
	 * Every advert shown so far for the current category, in page order; the adapter gets the
	 * whole list after each page.
	 */
	private ArrayList<AdvertsEntity> advt=new ArrayList<AdvertsEntity>();
	MyApplication application;
	SharedPreferences shareuser;
	/**
	 * False while a request is in flight, so scrolling cannot start a second one.
	 */
	private boolean notLoading=true;
	/** Counts the starts of the list at page 1; see openThread. */
	private volatile int restarts;
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.details_content,	null); 
		shareuser = UserPrefsHelps.getPrefs(getActivity());			
		// Must run before useOpenThreadafter, which uses the views found here.
		initView();
		useOpenThreadafter();
		return view;
	}
	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		spinner = (Spinner) view.findViewById(R.id.content_spinner);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		appxBannerContainer = (RelativeLayout) view.findViewById(R.id.appx_banner_container);
		relayout1 = (RelativeLayout) view.findViewById(R.id.relat_1);
		gridview = (PullToRefreshGridView) view.findViewById(R.id.content_gridview);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Positions map in order to category ids 10, 22, 5 and 3 in the spinner listener.
		String[] datas = { "化妆", "生活", "美食", "娱乐" };
		ArrayAdapter<String> ada = new ArrayAdapter<String>(getActivity(),
				R.layout.textcolor, datas);
		spinner.setAdapter(ada);
	}
	public void useOpenThreadafter() {
		checkStatus();
		varadapter = new VartulDetailsAdapter(getActivity(), shareuser);
		gridview.setAdapter(varadapter);
		// The first page also comes through here, since a Spinner reports its initial selection
		// once laid out.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Each case resets to page 1 and empties the pending and shown lists before
				// loading; choosing the second entry, for example, loads category "22" page 1.
				switch (position) {
				case 0:
					ScategoryId = "10";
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
					ScategoryId = "3";
					pageNum = 1;
					hunca.clear();
					advt.clear();
					openThread(String.valueOf(pageNum), ScategoryId);
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
							// Run again so the banner and the notice layout follow the current
							// network and login state.
							checkStatus();
							pageNum = 1;
							hunca.clear();
							advt.clear();
							// Empties the grid at once, so it stays blank until page 1 arrives.
							varadapter.clearDeviceList();
							openThread(String.valueOf(1), ScategoryId);
					}
				});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public synchronized void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// The last item is on screen; with 16 adverts loaded, the last visible
							// position is 15.
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								// hunca holds only the page being fetched, so the handler's get(0)
								// reads that page and not an earlier one.
								// flag means more pages may exist, and notLoading means no request is in
								// flight. notLoading is set back to true by the handler on both 272 and
								// 288.
								if (flag && notLoading) {
									hunca.clear();
									pageNum += 1;
									notLoading=false;
									openThread(String.valueOf(pageNum), ScategoryId);
								}
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					}
				});
	}
	/**
	 * Shows relayout1 and hides the progress bar when there is no network, when the user is not
	 * logged in and userType is "3" (also the default when unset), or when no userId is stored;
	 * otherwise sets up the banner and hides relayout1.
	 */
	private void checkStatus() {
		if (!NetworkConnectedHelps.detect(getActivity())) {
			progressBar.setVisibility(View.GONE);
			relayout1.setVisibility(View.VISIBLE);
		} else {
			if (!shareuser.getBoolean("isLogin", false)&&shareuser.getString("userType", "3").equals("3")) {
				progressBar.setVisibility(View.GONE);
				relayout1.setVisibility(View.VISIBLE);
			}else{
				if(shareuser.getString("userId", "null").equals("null")){
					progressBar.setVisibility(View.GONE);
					relayout1.setVisibility(View.VISIBLE);
				}else{
					// bannerAdView is static, so the instance CpHelps.initCp returns is kept
					// across fragment instances and passed back in next time.
					bannerAdView=CpHelps.initCp(bannerAdView,appxBannerContainer,getActivity());
					relayout1.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		if(baoentity!=null){
			baoentity=null;
		}
		if(hongBaoEntity!=null){
			hongBaoEntity=null;
		}
		// The lists and the adapter are emptied only when hunca still holds a page.
		if(hunca.size()!=0){
			hunca.clear();
			advt.clear();
			varadapter.clearDeviceList();
			gridview.removeAllViews();
			System.gc();
		}
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * A no-argument Handler uses the looper of the thread that builds the fragment; the worker
	 * thread reaches the views only through it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure: a non-zero code from parseData, or a reply that was null, empty or "0";
			// message.obj is not read here.
			case 272:
				gridview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				notLoading=true;
				// The page that failed is asked again on the next scroll.
				pageNum -= 1;
				break;
			case 288:
				gridview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				notLoading=true;
				try{
					// The advert at index hongbaoSeat - 1 gets "ytag" and the hongbao id, all
					// others "ntag"; a seat of "3" gives c = 2, so the third advert is marked. A
					// null hongbao or a seat that is not a number throws, and the catch tags all
					// adverts "ntag".
					if (!hunca.get(0).getHongbao().equals(null)) {
						baoentity = hunca.get(0).getHongbao();
						if (!baoentity.toString().equals("null")) {
							int b = Integer.parseInt(baoentity.getHongbaoSeat());
							int c = b - 1;
							for (int i = 0; i < hunca.get(0).getAdverts().size(); i++) {
								if (c == i) {
									hunca.get(0).getAdverts().get(i).setTag("ytag");
									hunca.get(0).getAdverts().get(i).setHongbaoId(baoentity.getHongbaoId());
								} else {
									hunca.get(0).getAdverts().get(i).setTag("ntag");
								}
							}
						} else {
							for (AdvertsEntity aa : hunca.get(0).getAdverts()) {
								aa.setTag("ntag");
							}
						}
					} else {
						for (AdvertsEntity aa : hunca.get(0).getAdverts()) {
							aa.setTag("ntag");
						}
					}
				}catch(Exception e){
					try{
						if(hunca.get(0).getAdverts()!=null){
							for (AdvertsEntity aa : hunca.get(0).getAdverts()) {
								aa.setTag("ntag");
							}
						}
					}catch(Exception ex){
						
					}
				}
				try{
					// Fewer than eight adverts marks the last page, so flag is cleared and
					// scrolling asks for no more; either way the page is appended to advt and the
					// adapter is given the full list.
					if(hunca.get(0).getAdverts().size()<8){
						flag = false;
						advt.addAll(hunca.get(0).getAdverts());
						varadapter.clearDeviceList();
						varadapter.setDeviceList(advt);
						varadapter.notifyDataSetChanged();
					}else{
						advt.addAll(hunca.get(0).getAdverts());
						varadapter.clearDeviceList();
						varadapter.setDeviceList(advt);
						varadapter.notifyDataSetChanged();
					}
				}catch(Exception e){
				}
				break;
			}
		}
	};
	/**
	 * 重新联网获取数据
	 */
	public void openThread(final String page,final String cate) {
		// Page 1 starts the list again: replies still due to an earlier start are dropped,
		// and scrolling waits for this one.
		if ("1".equals(page)) {
			restarts++;
			notLoading = false;
		}
		// The start this request belongs to, compared with restarts once the post returns.
		final int restart = restarts;
		new Thread() {
			@Override
			public void run() {
				// pageSize "8" matches the eight-advert checks in parseData and the handler.
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("version","1.0");
				paramValues.put("categoryId", cate);
				paramValues.put("pageNum", page);
				paramValues.put("pageSize", "8");
				paramValues.put("iccid", application.getIccid());
				paramValues.put("imei", application.getImei());
				paramValues.put("imsi", application.getImsi());
				String sign=null;
				// The signature covers the other parameters with the stored token and is added
				// after, so it is not part of its own input.
				sign = SignUtils.sign(paramValues, shareuser.getString("token","null"));
				paramValues.put("sign", sign);
				String result=null;
				result = HttpConnectionHelps.post(paramValues, SaveUtil.urlHugeCategory);
				// A reply to a list that has started again since is dropped.
				if (restart != restarts) {
					return;
				}
				if (result != null && !result.equals("")&&!result.equals("0")) {
					String strb=parseData(result);
					// parseData always returns "code,desc"; the -1 limit keeps an empty desc, so
					// str[1] exists.
					String[] str=strb.split(",", -1);
					if(str[0].equals("0")){
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = str[1];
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
	 * Runs on the worker thread and returns "code,desc", or "250,解析异常!!" when the JSON cannot be
	 * read, data is "{}", or adverts is "[]" or "null". On success it also sets hongBaoEntity,
	 * adds it to hunca and sets flag.
	 */
	public String parseData(String result) {
		String code="250";
		String desc="解析异常!!";
		String jsonb="";
		String advert="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getString("code");
			desc = jsonObject.getString("desc");
			jsonb = jsonObject.getString("data");
			if(jsonb.equals("{}")||jsonb.equals(null)){
				return "250,解析异常!!";
			}
			// getJSONObject throws a JSONException when data is not an object, which the outer
			// catch turns into the 250 result.
			advert=jsonObject.getJSONObject("data").getString("adverts");
			if(advert.equals("[]")||advert.equals("null")){
				// An empty adverts array means no further pages.
				flag = false;
				return "250,解析异常!!";
			}
			hongBaoEntity = new Gson().fromJson(jsonb, ZongHongListEntity.class);
			hunca.add(hongBaoEntity);
			try{
				// Exactly eight adverts with code "0" means another page may follow; a null
				// adverts list throws and the catch clears flag.
				if (code.equals("0")&&hongBaoEntity.getAdverts().size()==8) {
					flag = true;
				} else {
					flag = false;
				}
			}catch(Exception e){
				flag = false;
			}
			return code+","+desc;
		} catch (JSONException e) {
			return "250,解析异常!!";
		}
	}

}
