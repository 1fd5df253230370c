/*
 * Shows a header holding an image carousel above a one-page ViewPager of list fragments, and moves
 * the header and carousel with a parallax effect as the list scrolls. When the view is created it
 * checks network and the stored login values, then posts a signed request on a background thread.
 * The reply is parsed into shangEntity and a message code is sent to the main-thread handler,
 * which copies the items into smarEntityList, builds one dot per item and starts a loop that
 * advances the carousel every 5 seconds. onPause stops that loop and onResume restarts it once
 * items exist; the carousel adapter, the dots and the loop all read the shared smarEntityList.
 */
package cn.torbedor.spb.gzyd.fra;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.torbedor.spb.gzyd.adapter.ImagePagerAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.SMarqueesEntity;
import cn.torbedor.spb.gzyd.entity.ShangpinMarqueeListEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.slid.ScrollTabHolder;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 微商光街
*/
public class MainFragment2 extends Fragment {
	
	private View view;
	private ViewPager mTopImage;
	private ViewPager mViewPager;
	private View mHeader;

	private int mMinHeaderHeight;
	private int mHeaderHeight;
	/**
	 * Upper limit on how far the header may move up, set in initValues; with a min header of 200
	 * px and a tab of 48 px it is -152, so the header stops rising after 152 px of scroll.
	 */
	private int mMinHeaderTranslation;

	private ViewPagerAdapter mAdapter;
	private int mNumFragments;
	
	private final static String IMAGE_TRANSLATION_Y = "image_translation_y";
	private final static String HEADER_TRANSLATION_Y = "header_translation_y";
	//轮播图下面点布局
	private LinearLayout viewpager_lin;
	/**
	 * One dot per carousel item, in page order, so index i lights up when page i is selected; an
	 * empty list when there are no items.
	 */
	private List<ImageView> mDots=null;
	//轮播图数据
	private ShangpinMarqueeListEntity shangEntity=null;
	/**
	 * Holds the carousel items shown by adapter and counted by the dots and the auto-scroll loop;
	 * it changes only in the handler and in onDestroy.
	 */
	private ArrayList<SMarqueesEntity> smarEntityList = new ArrayList<SMarqueesEntity>();
	ImagePagerAdapter adapter=null;
	ScrollTabHolder srollTabHolder;
	private LinearLayout no_linear;
	SharedPreferences shareuser;
	private MyApplication application;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_guangjie, null);
		// From API 19 on, two spacer layouts are each given the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linss=(LinearLayout)view.findViewById(R.id.linss);
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) linss.getLayoutParams(); 
			linearParams.height=StatusBarHelps.getStatusBarHeight(getActivity());
			linss.setLayoutParams(linearParams);
			LinearLayout linss_1=(LinearLayout)view.findViewById(R.id.linss_1);
			RelativeLayout.LayoutParams linearParams_1 =(RelativeLayout.LayoutParams) linss_1.getLayoutParams(); 
			linearParams_1.height=StatusBarHelps.getStatusBarHeight(getActivity());
			linss_1.setLayoutParams(linearParams_1);
		}
		application=MyApplication.getInstance();
		// initValues must run before the ScrollTabHolder below is used, since scrollHeader relies
		// on its header sizes; shareuser is set before getToimages and useOpenThreadafter, which
		// both read it.
		initValues();
		initView();
		shareuser=UserPrefsHelps.getPrefs(getActivity());
		// 请求网络数据
		getToimages();
		useOpenThreadafter();
		// Restores the header and carousel offsets under the two keys above, so a recreated view
		// keeps its parallax position.
		if (savedInstanceState != null) {
			mTopImage.setTranslationY(savedInstanceState.getFloat(IMAGE_TRANSLATION_Y));
			mHeader.setTranslationY(savedInstanceState.getFloat(HEADER_TRANSLATION_Y));
		}
		
		// Lists call this as they scroll; only the page currently shown moves the header, so a
		// page scrolled off screen cannot shift it, and adjustScroll does nothing here.
		srollTabHolder=new ScrollTabHolder() {
			@Override
			public void onListViewScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount, int pagePosition) {
				if (mViewPager.getCurrentItem() == pagePosition) {
					int scrollY = getScrollY(view);
					scrollHeader(scrollY);
				}
			}

			@Override
			public void adjustScroll(int scrollHeight, int headerHeight) {
			}
		};
		// Must come after srollTabHolder is built, because the adapter keeps that reference and
		// hands it to each page fragment.
		setupAdapter();
		return view;
	}

	private void initView() {
		no_linear=(LinearLayout)view.findViewById(R.id.main_guangjie_linear);
		mTopImage = (ViewPager) view.findViewById(R.id.image);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mHeader = view.findViewById(R.id.header);
		viewpager_lin=(LinearLayout)view.findViewById(R.id.viewpager_linerlayout);
	}

	/** 初始化轮播图下面的点 */
	private void initDots() {
		mDots = new ArrayList<ImageView>();
		// With no items no dots are made, so mDots stays empty and the get(0) call is never
		// reached.
		if (smarEntityList.size() !=0) {
			for(int i = 0; i < smarEntityList.size(); i++){
				ImageView imageView = new ImageView(getActivity());
				// Each dot is a 25 by 25 pixel view with 5 px padding, starting in the off state.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(25, 25);
				imageView.setLayoutParams(params);
				imageView.setPadding(5, 5, 5, 5);
				imageView.setImageResource(R.drawable.grad_off);
				mDots.add(imageView);
				viewpager_lin.addView(imageView);
			}
			mDots.get(0).setImageResource(R.drawable.grad_on);
		}
	}

	private void setupAdapter() {
		if (mAdapter == null) {
			// The adapter is made only once and kept across view recreation, with the page count
			// set in initValues.
			mAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), mNumFragments,srollTabHolder);
		}
		mViewPager.setAdapter(mAdapter);
	}

	private ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int currentItem = mViewPager.getCurrentItem();
				if (positionOffsetPixels > 0) {
					ScrollTabHolder fragmentContent;
					SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
					if (position < currentItem) {
						fragmentContent = scrollTabHolders.valueAt(position);
					} else {
						fragmentContent = scrollTabHolders.valueAt(position + 1);
					}
					fragmentContent.adjustScroll((int) (mHeader.getHeight()+ mHeader.getTranslationY()), (int) mHeader.getTranslationY());
				}
			}

			@Override
			public void onPageSelected(int position) {
				SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mAdapter.getScrollTabHolders();
				if (scrollTabHolders != null && scrollTabHolders.size() == mNumFragments) {
					ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
					currentHolder.adjustScroll((int) (mHeader.getHeight()+ mHeader.getTranslationY()), mHeader.getHeight());
				}
			}
		};
		return listener;
	}

	private void initValues() {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// Worked example: tab 48 and min header 200 give -200 + 48 = -152.
		mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
		// Only page 0 is shown; getItem also handles page 1, but getCount returns this value.
		mNumFragments = 1;
	}

	/**
	 * 滚动轮播图,来实现一个视差效果
	 * @param scrollY 滚动的高度
	 */
	private void scrollHeader(int scrollY) {
		// The header follows the list up to mMinHeaderTranslation; for scrollY 100 it moves to
		// -100 and the carousel moves down 33.3 px, while for scrollY 300 it stops at -152 and the
		// carousel sits at 50.7 px.
		float newTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
		mHeader.setTranslationY(newTranslationY);
		mTopImage.setTranslationY(-newTranslationY / 3);
	}

	/**
	 * Gets scrollY position
	 */
	private int getScrollY(AbsListView view) {
		// Estimates total scroll from the first visible child, assuming every row has that child's
		// height; an empty list counts as 0.
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		// Once row 0 has left the screen, mHeaderHeight is added, presumably for the header row;
		// e.g. first position 2, top -30, row height 100, header 250 gives 30 + 200 + 250 = 480.
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	public void getToimages(){
		
		adapter=new ImagePagerAdapter(getActivity(), shareuser);
		adapter.setDeviceList(smarEntityList);
		mTopImage.setAdapter(adapter);
		/**
		 * 为轮播图添加滑监听,设置点的状态
		 */
		mTopImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Turns every dot off before lighting the selected one; this relies on mDots
				// having one entry per item in smarEntityList.
				for(int i=0; i < smarEntityList.size();i++){
					mDots.get(i).setImageResource(R.drawable.grad_off);
				}
				mDots.get(position).setImageResource(R.drawable.grad_on);
			}
	    });
	}

	/**
	 * 有数据时恢复轮播图自动滚动
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Restarts the 5-second loop only when items have already loaded; before that the handler
		// starts it when the reply arrives.
		if (smarEntityList.size() != 0) {
			setView();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//手动释放资源
		if(shangEntity != null){
			shangEntity =null;
		}
		smarEntityList.clear();
		if (mDots != null) {
			mDots.clear();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// 停止轮播图自动滚动
		handler.removeMessages(0);
	}
	
	/**
	 * ViewPager Adapter
	 */
	private static class ViewPagerAdapter extends FragmentPagerAdapter {
		private int mNumFragments;
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
		ScrollTabHolder sroll;

		public ViewPagerAdapter(FragmentManager fm, int numFragments,ScrollTabHolder srollTabHolder) {
			super(fm);
			mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
			mNumFragments = numFragments;
			sroll=srollTabHolder;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// Both pages receive the same ScrollTabHolder, so their scrolling drives this
				// fragment's header.
				fragment = ListViewFragment1.newInstance(0,sroll);
				break;
			case 1:
				fragment = ListViewFragment2.newInstance(1,sroll);
				break;
			default:
				throw new IllegalArgumentException("Wrong page given " + position);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			// Records each page object by position so page listeners can reach it; the cast
			// requires every page fragment to implement ScrollTabHolder or a ClassCastException is
			// thrown.
			mScrollTabHolders.put(position, (ScrollTabHolder) obj);
			return obj;
		}

		@Override
		public int getCount() {
			return mNumFragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String CharSequence = null;
			
			switch (position) {
			case 0:
				CharSequence = "虚拟商品";
				break;
			case 1:
				CharSequence = "二期规划";
				break;
			default:
				throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
			}
			
			return CharSequence ;
		}
		
		// 避免notifyDataSetChanged()对量表失败问题,找不到View
		@Override
		public int getItemPosition(Object object) {
		    // Reporting every page as gone makes the pager rebuild all pages on each
		    // notifyDataSetChanged call.
		    return POSITION_NONE;
		}

		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
			return mScrollTabHolders;
		}
	}
	
	 /***************************************请求轮播图网络数据**************************************************/
	public void setView(){
		//5秒后切换到下一张轮播图
		// A loop already running is replaced, not joined by another.
		handler.removeMessages(0);
		// The loop message has code 0; the handler reschedules itself, so this one call keeps the
		// carousel advancing until onPause.
		handler.sendEmptyMessageDelayed(0, 5000);
	}
	public void useOpenThreadafter(){
	//判断是个是否联网
			boolean setNetworks=NetworkConnectedHelps.detect(getActivity());
			if(setNetworks){
			// Without login and with userType "3", which is also the default when the key is
			// missing, the empty-state layout is shown; a missing userId does nothing; otherwise
			// the request is sent.
			boolean is=shareuser.getBoolean("isLogin", false);
			String istr=shareuser.getString("userType", "3");
				if(!is && istr.equals("3")){
					no_linear.setVisibility(View.VISIBLE);
				}else if(shareuser.getString("userId", "null").equals("null")){
				}else{
					openThread();
				}
			}else{
				// With no network the empty-state layout is shown and no request is made.
				no_linear.setVisibility(View.VISIBLE);
			}
	}

	public void openThread() {
		new Thread() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId",shareuser.getString("userId", "null"));
					params.put("version", "1.0");
					// The request is signed over userId and version with the stored token, and the
					// signature is then added as the sign parameter.
					String signStr = SignUtils.sign(params, shareuser.getString("token", "null"));
					//添加sign
					params.put("sign", signStr);
					String strformJson=HttpConnectionHelps.post(params,SaveUtil.urlShangpinMarqueeList);
					// A null, empty or "0" reply skips parsing and sends 0x110 with a fixed
					// message.
					if(strformJson!=null && !strformJson.equals("") &&!strformJson.equals("0")){
					String messdata=parseData(strformJson);
					// parseData always returns "code,desc", so index 1 exists; the -1 limit keeps
					// an empty desc as an empty element.
					String[] mediaType=messdata.split(",", -1);
					// Code "0" counts as success and sends 0x120, which makes the handler read
					// shangEntity on the main thread; any other code sends 0x110 with desc.
					if(mediaType[0].equals("0")){
							Message msg = handler.obtainMessage();
							msg.what = 0x120; 
					        handler.sendMessage(msg);
					}else{
							Message msg = handler.obtainMessage();
							msg.obj=mediaType[1];
							msg.what = 0x110; 
					        handler.sendMessage(msg);
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.obj="URL为空第一个不成功";
					msg.what = 0x110; 
			        handler.sendMessage(msg);
				}
			  }
			}.start();
		}
		
		public String parseData(String strformJson){
			// The fallback result uses code 250, so a JSONException from a missing code, desc or
			// data key is reported as a failure.
			String jsonstr="250"+","+"解析异常!!";
			String code=null;
			String desc=null;
			String data=null;
				try {
					JSONObject registerJson = new JSONObject(strformJson);
					code= registerJson.getString("code");
					desc= registerJson.getString("desc");
					data=registerJson.getString("data");
					if(data.equals(null)|| data.equals("{}")){
						jsonstr="250"+","+"内容为空!!";
					}else{
						String explain=registerJson.getJSONObject("data").getString("shangpinMarquees");
						// An empty array, "null", an empty string or text ending in a space counts
						// as no content; e.g. data {"shangpinMarquees":[]} gives "250,…".
						if(explain.equals("[]") || explain.equals("null")|| explain.equals("") ||explain.endsWith(" ")){
							jsonstr="250"+","+"内容为空!!";
						}else{
							Gson gson=new Gson();
							// The whole data object goes to Gson, and shangEntity is written here
							// on the worker thread before the success message is sent.
							shangEntity=gson.fromJson(data,ShangpinMarqueeListEntity.class);
							jsonstr=code+","+desc;
						}
					}
				} catch (JSONException e) {
				}
				return jsonstr;
		}
		
		private Handler handler = new Handler() {
			// Counts auto-scroll ticks; the page is index modulo the item count, so with 3 items
			// the ticks show pages 1, 2, 0, 1.
			private int index;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive once the fragment has left its activity are dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 0x120: // 成功
					// Adds the parsed items to the shared list and builds the dots before the
					// carousel adapter is refreshed, so dot count matches page count.
					smarEntityList.addAll(shangEntity.getShangpinMarquees());
					initDots();
					adapter.notifyDataSetChanged();//更新数据源
					adapter.clearDeviceList();
					adapter.setDeviceList(smarEntityList);
					/*设置自动滚动   mTopImage*/
					// A paused page starts it in onResume.
					if (isResumed()) {
						setView();
					}
					break;
				case 0x110: // 返回值不成功
					break;
				case 0:
					index++;
					if (smarEntityList.size() != 0) {
						mTopImage.setCurrentItem(index % smarEntityList.size());
					}
					// Schedules the next tick even while the list is empty, so the loop keeps
					// running until onPause removes it.
					handler.sendEmptyMessageDelayed(0, 5000);
					break;
				default:
					break;
				}
			}
		};
	/***************************************请求轮播图网络数据**************************************************/
}
