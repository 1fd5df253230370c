/*
 * Shows one category of adverts in a pull-to-refresh grid, eight per page, with the category
 * chosen from a spinner. Choosing a category or pulling from the top goes back to page 1, and
 * stopping at the bottom of the grid asks for the next page. openThread posts signed parameters on
 * a new thread, and parseData turns the reply into an entity in hunca plus a "code,desc" string.
 * The handler then marks the hongbao seat on the main thread, appends the page to advt and gives
 * the adapter the whole list. The shared fields flag, notLoading, pageNum and restarts keep one
 * page request out at a time and let stale replies be dropped.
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

/**
 * 分类广告列表：美食、生活、化妆、娱乐
 */
public class DetailsFragment4 extends Fragment {
	private LinearLayout back;
	private Spinner spinner;
	private ProgressBar progressBar;
	private View view;
	private RelativeLayout appxBannerContainer,relayout1;
	private PullToRefreshGridView gridview;// 广告列表GridView
	SharedPreferences shareuser;
	private VartulDetailsAdapter varadapter;
	/**
	 * True while the last page held all eight adverts, so more pages may follow; parseData and the
	 * 288 branch clear it.
	 */
	private boolean flag = true;
	/**
	 * Sent as categoryId; "5" matches spinner position 0.
	 */
	private String ScategoryId = "5";
	/**
	 * Page last asked for; the 272 branch steps it back, so after a failed first page it is 0 and
	 * the next scroll asks for "1" again, which counts as a restart.
	 */
	private int pageNum = 1;
	MyApplication application;
	private HongbaoEntity baoentity = null;
	private ZongHongListEntity hongBaoEntity = null;
	/**
	 * Holds the entity parsed from the latest reply; it is emptied before each request, so index 0
	 * is the page the handler works on.
	 */
	private ArrayList<ZongHongListEntity> hunca=new ArrayList<ZongHongListEntity>();
	/**
	 * Every advert shown so far for this category, in page order; after each page the adapter is
	 * given this whole list.
	 */
	private ArrayList<AdvertsEntity> advt=new ArrayList<AdvertsEntity>();
	/**
	 * False while a page request is out; a page 1 request clears it as well.
	 */
	private boolean notLoading=true;
	/** Counts the starts of the list at page 1; see openThread. */
	private volatile int restarts;
	private BDBannerAd bannerAdView = null;//百度广告
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = MyApplication.getInstance();
		view = inflater.inflate(R.layout.details_content, null);
		shareuser=UserPrefsHelps.getPrefs(getActivity());	
		// initView must run first, because useOpenThreadafter uses the views it looks up.
		initView();
		// No request starts here directly; pages come from the spinner selection callback, a pull
		// to refresh or a scroll to the end.
		useOpenThreadafter();
		return view;
	}/**
     * @category - 初始化数据
     */
	private void initView() {
		back = (LinearLayout) view.findViewById(R.id.back);
		spinner = (Spinner) view.findViewById(R.id.content_spinner);
		progressBar=(ProgressBar)view.findViewById(R.id.progressbar);
		appxBannerContainer=(RelativeLayout)view.findViewById(R.id.appx_banner_container);
		relayout1=(RelativeLayout)view.findViewById(R.id.relat_1);
		gridview=(PullToRefreshGridView)view.findViewById(R.id.content_gridview);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Labels are in the order the selection switch maps to category ids: 0 to "5", 1 to "22",
		// 2 to "10", 3 to "3".
		String[] datas={"美食","生活","化妆","娱乐"};
		ArrayAdapter<String> ada=new ArrayAdapter<String>(getActivity(), R.layout.textcolor, datas);
		spinner.setAdapter(ada);	
	}
	/**
     * @category -  抢红包界面初始化加载执行操作
     */
	public void useOpenThreadafter(){
		// checkStatus runs again on each pull to refresh, so the banner or relat_1 choice is made
		// again with the current prefs.
		checkStatus();//检查是否可以显示广告
		varadapter = new VartulDetailsAdapter(getActivity(),shareuser);
		gridview.setAdapter(varadapter);		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Every case resets to page 1 and empties both lists, but the adapter keeps the
				// old category until a page of the new one arrives in the 288 branch.
				switch (arg2) {
				case 0:
					ScategoryId="5";
					pageNum=1;
					hunca.clear();
					advt.clear();
					openThread(String.valueOf(pageNum),ScategoryId);
					break;
				case 1:
					ScategoryId="22";
					pageNum=1;
					hunca.clear();
					advt.clear();
					openThread(String.valueOf(pageNum),ScategoryId);
					break;
				case 2:
					ScategoryId="10";
					pageNum=1;
					hunca.clear();
					advt.clear();
					openThread(String.valueOf(pageNum),ScategoryId);
					break;
				case 3:
					ScategoryId="3";
					pageNum=1;
					hunca.clear();
					advt.clear();
					openThread(String.valueOf(pageNum),ScategoryId);
					break;
				default:
					break;
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}});
		
		gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//仅顶部下拉刷新
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {//刷新事件
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						checkStatus();
						pageNum=1;
						hunca.clear();
						advt.clear();
						// Unlike a category change, a refresh empties the adapter at once, so the
						// grid is blank until the reply.
						varadapter.clearDeviceList();
						openThread(String.valueOf(1),ScategoryId);
					}
				});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public synchronized void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// notLoading is cleared here and set back in the handler on both 288 and 272, so
						// scrolling starts only one page request at a time. flag stays true only
						// while the last page came back full.
						if (flag&&notLoading) {
							// Emptied so the coming reply's entity lands at index 0.
							hunca.clear();
							notLoading=false;
							pageNum++;
							openThread(String.valueOf(pageNum),ScategoryId);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}
		private void checkStatus() {
			// The banner is set up only with a network, a userId other than "null", and either a
			// login or a userType other than "3"; missing prefs fall into the first branch through
			// the defaults false and "3".
			if(NetworkConnectedHelps.detect(getActivity())){//网络是否可用
				if(!shareuser.getBoolean("isLogin", false)&&shareuser.getString("userType", "3").equals("3")){
					progressBar.setVisibility(View.GONE);
					relayout1.setVisibility(View.VISIBLE);
				}else if (shareuser.getString("userId", "null").equals("null")) {
					progressBar.setVisibility(View.GONE);
					relayout1.setVisibility(View.VISIBLE);
				}else{
					bannerAdView=CpHelps.initCp(bannerAdView, appxBannerContainer, getActivity());
					relayout1.setVisibility(View.GONE);
				}
			}else{
				progressBar.setVisibility(View.GONE);
				relayout1.setVisibility(View.VISIBLE);
			}
		}
	/**
     * @category - 加载线程
     */
	public void openThread(final String page,final String cate){
		// Page 1 starts the list again: replies still due to an earlier start are dropped,
		// and scrolling waits for this one.
		if ("1".equals(page)) {
			restarts++;
			notLoading = false;
		}
		// Snapshot the thread compares with restarts once the post returns.
		final int restart = restarts;
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));// 用户id
				paramValues.put("version", "1.0");// 版本
				paramValues.put("categoryId", cate);
				paramValues.put("pageNum", page);
				// The size 8 is what parseData and the 288 branch compare with to decide whether
				// more pages follow.
				paramValues.put("pageSize", "8");// 查询大小8
				paramValues.put("iccid",application.getIccid());
				paramValues.put("imei", application.getImei());
				paramValues.put("imsi", application.getImsi());
				// The signature covers every parameter above with the stored token, so sign is put
				// in only after signing.
				String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
				paramValues.put("sign", sign);
				String json = HttpConnectionHelps.post(paramValues,SaveUtil.urlHugeCategory); 
				// A reply to a list that has started again since is dropped.
				if (restart != restarts) {
					return;
				}
				// A null, empty or "0" response still posts 272, so the refresh indicator and the
				// notLoading guard are reset.
				if (json != null && !json.equals("") && !json.equals("0")) {
					// Code "0" posts 288; any other code, including the "250" parseData returns
					// when parsing fails or adverts are empty, posts 272 with the desc. The -1
					// limit keeps an empty desc, so "5," still gives an element at index 1.
					String[] splitstr = parseData(json).split(",", -1);
					if (splitstr[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = splitstr[1];
						handler.sendMessage(message);
					}
				}else{
					Message message=handler.obtainMessage();
					message.obj="URL为空第一个不成功";
					message.what=272;
					handler.sendMessage(message);			
				}
			}
		}.start();
	}
	/**
     * @category - 解析抢红包返回的数据
     */
	public String parseData(String result){
		// Default result when the JSON can't be read or data or adverts are empty; its "250" code
		// makes openThread post 272.
		String splitStr="250"+","+"解析异常!!";
		try {
			JSONObject json=new JSONObject(result);
			String code=json.getString("code");
			String desc=json.getString("desc");
			String data=json.getString("data");
			if(!data.equals("{}")&&!data.equals(null)){
				String img=json.getJSONObject("data").getString("adverts");
				if(!img.equals("[]")&&!img.equals("null")){
					// This runs on the worker thread, so the entity is in hunca before the handler
					// reads index 0.
					hongBaoEntity = new Gson().fromJson(data, ZongHongListEntity.class);
					hunca.add(hongBaoEntity);
					try {
						// Example: code "0" with eight adverts keeps flag true; seven adverts,
						// another code, or a null advert list caught below clears it.
						if(code.equals("0")&&hongBaoEntity.getAdverts().size()==8){
							flag=true;
						}else{
							flag=false;
						}
					} catch (Exception e) {
						flag=false;
					}
					splitStr=code+","+desc;	
				}else{
					// Empty adverts end paging but leave the default "250" result.
					flag=false;
				}
			}
		} catch (JSONException e) {		
		}
		return splitStr;
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 288:
				gridview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				notLoading=true;
				try {
					// Example: hongbaoSeat "3" gives c = 2, so the third advert gets "ytag" and
					// the hongbao id, and the rest get "ntag".
					if(!hunca.get(0).getHongbao().equals(null)){
						baoentity = hunca.get(0).getHongbao();
						if(!baoentity.toString().equals("null")){
							int b=Integer.parseInt(baoentity.getHongbaoSeat());
							int c=b-1;
							for(int i=0;i<hunca.get(0).getAdverts().size();i++){
								if(c==i){
									hunca.get(0).getAdverts().get(i).setTag("ytag");
									hunca.get(0).getAdverts().get(i).setHongbaoId(baoentity.getHongbaoId());
								}else{
									hunca.get(0).getAdverts().get(i).setTag("ntag");
								}																
							}
						}else{
							for(AdvertsEntity advents:hunca.get(0).getAdverts()){
								advents.setTag("ntag");
							}
						}
					}else{
						for(AdvertsEntity advents:hunca.get(0).getAdverts()){
							advents.setTag("ntag");
						}
					}
				} catch (Exception e) {
					// Any exception above, such as a missing hongbao or a seat that isn't a
					// number, falls back to tagging every advert "ntag".
					try {
						if(hunca.get(0).getAdverts()!=null){
							for(AdvertsEntity advents:hunca.get(0).getAdverts()){
								advents.setTag("ntag");
							}
						}
					} catch (Exception e2) {
					}
				}
				try {
					// A short page clears flag so scrolling stops asking; both branches then give
					// the adapter the whole accumulated advt.
					if ((hunca.get(0).getAdverts().size()<8)) {
						flag=false;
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
				} catch (Exception e) {
				}
				break;
			case 272:
				gridview.onRefreshComplete();// 下拉刷新完成
				progressBar.setVisibility(View.GONE);
				notLoading=true;
				// The page that failed is asked again on the next scroll.
				pageNum -= 1;
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		if(baoentity!=null){
			baoentity=null;
		}
		if(hongBaoEntity!=null){
			hongBaoEntity=null;
		}
		// Lists and adapter are cleared only while hunca still holds a page; once a scroll has
		// emptied it, advt is left as it is.
		if(hunca.size()!=0){
			hunca.clear();
			advt.clear();
			varadapter.clearDeviceList();
			gridview.removeAllViews();
			System.gc();
		}
		// The banner exists only if checkStatus reached its banner branch.
		if(bannerAdView != null){
			bannerAdView.destroy();
		}
		super.onDestroy();
	}
}
