/*
 * Shows a paged product list inside one tab, and keeps that tab's scroll position in step with a
 * shared header through ScrollTabHolder. onCreateView builds the list, adapter and progress
 * dialog, then fetches the first page when the network is up and the stored preferences show a
 * user. Later pages are fetched when scrolling stops on the last row. openThread posts a signed
 * request on a worker thread, parseData stores the parsed page in splistentity and updates pageNum
 * and flag, and the handler appends that page to splist on the main thread. notLoading is shared
 * by the scroll listener and the handler so that one request runs at a time.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.torbedor.spb.gzyd.adapter.ShangpinListAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ShangpinEntity;
import cn.torbedor.spb.gzyd.entity.ShangpinListEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.slid.ScrollTabHolder;
import cn.torbedor.spb.gzyd.slid.ScrollTabHolderFragment;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewFragment1 extends ScrollTabHolderFragment{

    public static final String TAG = ListViewFragment1.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    /**
     * Holds the instance most recently built by newInstance.
     */
    static ListViewFragment1 fragment;
	/**
	 * Page number sent with the next request; parseData advances it only after a full page of 10
	 * items.
	 */
	private int pageNum = 1;
	private View view;
	private ShangpinListEntity splistentity=null;
	/**
	 * True while more pages may exist; parseData sets it false when a page has 1 to 9 items or the
	 * list is empty.
	 */
	private boolean flag=true;
	private boolean notLoading = true;
	private ProgressDialog dialog = null;
	MyApplication application;
	ShangpinListAdapter adapter = null;
	/**
	 * Every item loaded so far, across all pages; this list is what the adapter is given.
	 */
	private ArrayList<ShangpinEntity> splist = new ArrayList<ShangpinEntity>();
	SharedPreferences shareuser;
    private ListView mListView;
    private int mPosition;

    public ListViewFragment1() {
    	
    }
    ScrollTabHolder mScroll;
    @SuppressLint("ValidFragment")
	public ListViewFragment1(ScrollTabHolder mScrollTabHolder){
      this.mScroll = mScrollTabHolder;
    }
    /**
     * The position stored here is read back in onCreateView and passed to onListViewScroll so the
     * holder knows which tab scrolled.
     */
    public static Fragment newInstance(int position,ScrollTabHolder mScrollTabHolder) {
         fragment = new ListViewFragment1(mScrollTabHolder);
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        fragment.setArguments(b);
        return fragment;
    }
    /**
     * Results come back here on the main thread. 272 is failure and 288 is success, and both clear
     * notLoading so the next page can be requested.
     */
    private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the fragment has left its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			switch(msg.what){
			case 272://失败
				notLoading = true;
				dialog.dismiss();
				break;
			case 288://成功  重新填充数据
				notLoading = true;
				dialog.dismiss();
				splist.addAll(splistentity.getShangpinList()); 
				adapter.clearDeviceList();
                adapter.setDeviceList(splist);
				break;
			}
		}
	};
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application=MyApplication.getInstance();
        view = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView) view.findViewById(R.id.listview);

        // The placeholder header reserves room under the shared header, which is why adjustScroll
        // aligns to row 1 rather than row 0.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);

       

        mPosition = getArguments().getInt(ARG_POSITION);

        setAdapter();
        shareuser = UserPrefsHelps.getPrefs(getActivity());
        dialog = new ProgressDialog(getActivity());
    	dialog.setMessage("请稍后...");
    	// The dialog sits at the bottom of the window, 50 px up, half see-through over a dimmed
    	// background.
    	WindowManager.LayoutParams  params = dialog.getWindow().getAttributes();  
        dialog.getWindow().setGravity(Gravity.BOTTOM);  
        params.y=50;
        params.alpha=0.7f;
        params.dimAmount=0.8f;
        dialog.getWindow().setAttributes(params);
        // Must run after shareuser and dialog are set, because it reads the preferences and shows
        // the dialog.
        useOpenThreadafter();
    	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			if (scrollState == SCROLL_STATE_IDLE) {
    				// 当不滚动时

    			    // 判断滚动到底部
    			    if (view.getLastVisiblePosition() == (view.getCount() - 1)){
    			    	// A page is fetched only when scrolling stops on the last row, when flag
    			    	// still expects more pages, and when notLoading shows no request is already
    			    	// running.
    			    	if(flag&&notLoading){
    			    		notLoading = false;
    			    		openThread(String.valueOf(pageNum));
    			    	}
    			    }
    			 }
    		}

    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    			 // The no-argument constructor leaves mScroll null, so there is then no holder to
    			 // tell about scrolling.
    			 if(mScroll!=null){
    					mScroll.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
    				}else {
    					System.out.println("????&&&*****吉林");
					}
    			
    		}
    	});
    	
        
        return view;
    }
	 @Override
		public void onDestroy() {
			super.onDestroy();
			if(splistentity!=null){
				splistentity = null;
			}
			if(dialog!=null){
				dialog = null;
			}
			splist.clear();
			if(adapter!=null){
				adapter = null;
			}
			System.gc();
		}
	 /**
	  * Gives the list a fresh adapter backed by splist, which is empty at first and filled by the
	  * handler.
	  */
	 private void setAdapter() {
        adapter = new ShangpinListAdapter(getActivity());
        mListView.setAdapter(adapter);
        adapter.clearDeviceList();
        adapter.setDeviceList(splist);
        adapter.notifyDataSetChanged();
	}
	@Override
	public void adjustScroll(int scrollHeight,int headerHeight) {
		if (mListView == null)
			return;
        // With scrollHeight 0 and the list already past the placeholder, the list is left where it
        // is.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        int index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // If the placeholder row is still visible or the first child is flush with the top, row 1
        // is placed scrollHeight px down; for example, 120 puts the first item 120 px from the
        // top, just under the header. Otherwise the current row and offset are set again.
        if (top == 0||index == 0){
            mListView.setSelectionFromTop(1, scrollHeight);
        }else {
        	mListView.setSelectionFromTop(index, top);
		}
    }
	 public void useOpenThreadafter(){
			if(NetworkConnectedHelps.detect(getActivity())){
				// Continues when isLogin is true or userType is anything but the default "3", and
				// a userId is stored (not the "null" default).
				if(shareuser.getBoolean("isLogin", false) || !shareuser.getString("userType", "3").equals("3")){
					if(!shareuser.getString("userId", "null").equals("null")){
						dialog.show();
						openThread(String.valueOf(pageNum));
					}
				}
			}
		}
	  private void openThread(final String page) {
			Thread thread=new Thread(){
				@Override
				public void run() {
					// SignUtils.sign is given the map before the sign entry is added, with the
					// stored token, so the signature covers only userId, version, pageSize and
					// pageNum.
					Map<String, String> paramValues = new HashMap<String, String>();
					paramValues.put("userId", shareuser.getString("userId", "null"));
					paramValues.put("version", "1.0");
					paramValues.put("pageSize","10");
					paramValues.put("pageNum", page);
					String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
					paramValues.put("sign", sign);
					String result=HttpConnectionHelps.post(
							paramValues,
							SaveUtil.urlShangpinList);
					// A null, empty or "0" response goes to the handler as failure 272.
					if(result != null && !result.equals("") && !result.equals("0")){
						String aa = parseData(result);
						// parseData returns "code,desc"; a limit of -1 keeps empty trailing parts.
						// Code "0" gives 288, so "0,ok" succeeds, while "250,解析异常!!" gives 272
						// with the text after the comma as msg.obj.
						String[] split = aa.split(",", -1);
						if(split[0].equals("0")){
							Message message = handler.obtainMessage();
							message.what = 288;
							handler.sendMessage(message);
						}else{
							Message message = handler.obtainMessage();
							message.what = 272;
							message.obj = split[1] ;
							handler.sendMessage(message);
						}
					}else{
						Message message = handler.obtainMessage();
						message.obj = "URL为空第一个不成功" ;
						message.what = 272;
						handler.sendMessage(message);
					}
				}
			};
			thread.start();
		}
	  public String parseData(String result){
			JSONObject jsonObject;
			String code=null;
			String desc=null;
			String jsonb="";
			String advert="";
			// This default is returned unchanged when the JSON fails to parse, so a malformed
			// reply counts as failure.
			String r="250,解析异常!!";
			// 解析数据
			try {
				jsonObject = new JSONObject(result);
				code = jsonObject.getString("code");
				desc = jsonObject.getString("desc");
				jsonb = jsonObject.getString("data");
				// A "data" value of "{}" is treated as failure.
				if(!jsonb.equals("{}") && !jsonb.equals(null)){
					advert = jsonObject.getJSONObject("data").getString("shangpinList");
					if(!advert.equals("[]") && !advert.equals("null")){
						Gson gson = new Gson();
						// Written here on the worker thread and read by the handler only after
						// message 288 arrives.
						splistentity = gson.fromJson(jsonb,ShangpinListEntity.class);
						// A page of exactly 10 items, which matches pageSize, means more may
						// follow. With 10 items on page 1, pageNum becomes 2; with 4 items, flag
						// turns false and pageNum stays.
						if(splistentity.getShangpinList().size()==10){
							flag=true;
							pageNum++;
						}
						if(splistentity.getShangpinList().size()>0&&splistentity.getShangpinList().size()<10){
							flag=false;
						}
						r = code + "," + desc;
					}else{
						// An empty or null list also ends paging and is reported as failure.
						flag=false;
						r = "250,解析异常!!";
					}
				}else{
					r = "250,解析异常!!";
				}
			} catch (JSONException e) {
			}
			return r;
		}
    
   

   
}
