/*
 * Drives a pull-to-refresh shop screen with two auto-scrolling ViewPagers and two advert lists,
 * all loaded over HTTP. Each request runs on its own worker thread: it signs a parameter map,
 * posts it, parses the JSON into a field, and sends a message code to the handler. On the main
 * thread, the handler copies the parsed list into the shown list and updates the views. The
 * featured reply starts the likes request and the picture request whether it succeeds or fails, so
 * loading runs as openThread and openThread_2 first, then openThread_3 and openThread_4. The
 * carousels advance through self-repeating delayed messages 0 and 1, which lifecycle callbacks,
 * pull-to-refresh and a local broadcast stop and start.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.activity.MainActivity;
import cn.torbedor.spb.gzyd.adapter.LikeViewPageAdapter;
import cn.torbedor.spb.gzyd.adapter.ViewPagerAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.downdatas.AdvertFeatureDatas;
import cn.torbedor.spb.gzyd.downdatas.ClickDatas;
import cn.torbedor.spb.gzyd.downdatas.ClickLikeDatas;
import cn.torbedor.spb.gzyd.downdatas.UserLikeDatas;
import cn.torbedor.spb.gzyd.entity.AdvertFeatureEntitys;
import cn.torbedor.spb.gzyd.entity.AdvertMarqueeEntity;
import cn.torbedor.spb.gzyd.entity.LikeAdvertFeatureEntitys_0;
import cn.torbedor.spb.gzyd.entity.PictureListEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.StatusBarHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainFragment3 extends Fragment {
    /**
     * Top carousel. Message 0 sets its page, and the page listener in initView keeps the dots
     * below it in step.
     */
    private ViewPager mViewPager;
    MyApplication application;
    private ViewPagerAdapter adapter;
    /**
     * A new instance replaces this on every likes success (message 290), and onDestroy sets it to
     * null.
     */
    ClickLikeDatas clickdatas;
    private View view;
    private List<ImageView> imageViewList = null;
    // 精品列表
    private List<AdvertFeatureEntitys> parsedFeatures =null;
    // 猜您喜欢列表
    private List<LikeAdvertFeatureEntitys_0> parsedLikes =null;
    private PullToRefreshScrollView scrollview;
    /**
     * Sent as the statu parameter of the likes request. It starts at "1", and parseData_3 sets it
     * to "0" when a reply has no likes and back to "1" when it has some, so the next request
     * carries the outcome of the last one.
     */
    private String statuto = "1";
    // 轮播列表的信息集合
    private ArrayList<AdvertMarqueeEntity> marqueeAdverts = new ArrayList<AdvertMarqueeEntity>();
    // 精品列表的信息集合
    private List<AdvertFeatureEntitys> featureAdverts= new ArrayList<AdvertFeatureEntitys>();
    private LinearLayout lin_vartul;
    private LinearLayout lin_real;
    private LinearLayout lin_charge;
    private LinearLayout lin_more;
    private LinearLayout search;
    private ViewPager likeViewPager;
    /**
     * parseData_4 fills this on a worker thread, and it stays null until the first picture reply
     * parses, which is why carousel message 1 checks for null before using it.
     */
    private ArrayList<PictureListEntity> pictureList = null;
    private LikeViewPageAdapter likeadapter;
    String imei;
    /**
     * parseData writes this on the worker thread before message 288 is sent, and the handler then
     * copies it into marqueeAdverts.
     */
    List<AdvertMarqueeEntity> parsedMarquees =null;
    /**
     * Set to true only when the button shows progressDialog. Messages 258 and 290 dismiss the
     * dialog only while it is true and reset it, so one dialog is dismissed once.
     */
    private boolean flag = false;
    private List<LikeAdvertFeatureEntitys_0> likeAdverts = new ArrayList<LikeAdvertFeatureEntitys_0>();
    private ProgressDialog progressDialog = null;
    /**
     * Read on the worker threads for userId and token as well as on the main thread, and assigned
     * in onCreateView before the first load starts.
     */
    SharedPreferences shareuser;
    private Button button;
    /**
     * Holds one dot per marquee entry and is rebuilt on each 288. onPageSelected indexes it by
     * page position, so its size must match marqueeAdverts.
     */
    private List<ImageView> mDots = null;
    // 小红点显示图片
    private LinearLayout llPoints;
    /**
     * Created in onCreateView before any request starts, because message 290 calls it.
     */
    UserLikeDatas userdatas = null;

    /**
     * Runs on the main thread and is the only place the shown lists are refilled from parsed
     * replies. Codes 0 and 1 are carousel ticks, and the other codes are request outcomes posted
     * by the worker threads.
     */
    private Handler handler = new Handler() {
        // Running page counters for the two carousels, reset to 0 when their lists are rebuilt and
        // taken modulo the list size so they wrap. Example: with three marquees, index going 1, 2,
        // 3 selects pages 1, 2, 0.
        private int index = 0;
        private int indexlike = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive once the fragment has left its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {

                // Each tick reposts itself after 5000 ms even when the list is empty, so the loop
                // ends only when message 0 is removed. Every extra setView call while a loop runs
                // adds another loop.
                case 0:
                    index++;
                    if (marqueeAdverts.size() != 0) {
                        mViewPager.setCurrentItem(index % marqueeAdverts.size());
                    }
                    sendEmptyMessageDelayed(0, 5000);
                    break;
                // Same pattern as case 0 with a 7000 ms period. pictureList may still be null here
                // before the first picture reply.
                case 1:
                    indexlike++;
                    if (pictureList != null && pictureList.size() != 0) {
                        likeViewPager.setCurrentItem(indexlike % pictureList.size());
                    }
                    sendEmptyMessageDelayed(1, 7000);
                    break;
                // Reached when the featured request failed or returned a non-zero code. The shown
                // featured list is kept as it is, and the likes and picture requests still start
                // so the rest of the screen loads.
                case 257: //精品列表网络请求
                    scrollview.onRefreshComplete();
                    if(featureAdverts.size()!=0){
                        ClickDatas.getclickdata(shareuser.getString("userId", "null"), "1.0", getActivity(), view, featureAdverts);
                    } else {
                        ClickDatas.getclickdata1(getActivity(), view);
                    }
                    //开启猜你喜欢页面
                    openThread_3(statuto);
                    openThread_4();
                    break;
                // Reached from a failed likes request and also from a failed picture request, so
                // it can run twice in one load. Because flag is reset on the first pass, the
                // dialog is dismissed only once.
                case 258://猜你喜欢
                    scrollview.onRefreshComplete();
                    if (flag) {
                        progressDialog.dismiss();
                        flag = false;
                    }
                    String data3 = (String)msg.obj;
                    if(likeAdverts.size()!=0){
                        ClickDatas.getclickdata_0(shareuser.getString("userId", "null"), "1.0", getActivity(), view, likeAdverts);
                    }else {
                        ClickDatas.getclickdata2(getActivity(), view);
                    }
                    break;
                // A marquee failure only ends the refresh indicator, and the carousel keeps its
                // current adapter.
                case 272://轮播网络请求
                    scrollview.onRefreshComplete();
                    break;
                case 288://轮播成功
                    scrollview.onRefreshComplete();
                    // The lists are filled here on the main thread, so an answer that comes
                    // after a refresh replaces the list instead of adding to it.
                    marqueeAdverts.clear();
                    marqueeAdverts.addAll(parsedMarquees); // 轮播信息
                    index=0;
                    // The old dots are removed from llPoints before initDots adds one per entry;
                    // without this the row would grow on every reply.
                    if (mDots != null) {
                        mDots.clear();
                        removeView();
                    }
                    // The order matters: the dots must exist before the page listener in initView
                    // can index them, and setView starts the tick only after the adapter holds the
                    // new list.
                    initDots();
                    initView();
                    setView();
                    break;
                // On success the shown featured list is replaced and bound to the view, and then
                // the same follow-up requests as in case 257 start.
                case 289://精品成功
                    scrollview.onRefreshComplete();
                    featureAdverts.clear();
                    featureAdverts.addAll(parsedFeatures); // 精品信息
                    AdvertFeatureDatas.getfeaturedatas(featureAdverts, view);
                    if(featureAdverts.size()!=0){
                        ClickDatas.getclickdata(shareuser.getString("userId", "null"), "1.0", getActivity(), view, featureAdverts);
                    } else {
                        ClickDatas.getclickdata1(getActivity(), view);
                    }
                    openThread_3(statuto);
                    openThread_4();
                    break;
                // On likes success the list is replaced and bound through userdatas, and a new
                // ClickLikeDatas is created on every reply and given the list.
                case 290://猜你喜欢成功
                    if (flag) {
                        progressDialog.dismiss();
                        flag = false;
                    }
                    scrollview.onRefreshComplete();
                    likeAdverts.clear();
                    likeAdverts.addAll(parsedLikes); // 猜你喜欢
                    userdatas.getuserlikedatas(likeAdverts, view);
                    if(likeAdverts.size()!=0){
                        ClickDatas.getclickdata_0(shareuser.getString("userId", "null"), "1.0", getActivity(), view, likeAdverts);
                    }else {
                        ClickDatas.getclickdata1(getActivity(), view);
                    }
                    clickdatas = new ClickLikeDatas();
                    clickdatas.getclick(getActivity(), application, view, likeAdverts);
                    break;
                // On picture success, parseData_4 has already set pictureList, so only the adapter
                // and the counter are reset before a 7000 ms tick loop starts.
                case 291://猜你喜欢中的轮播成功
                    scrollview.onRefreshComplete();
                    likeinitView();
                    indexlike=0;
                    setlikeView();
                    break;
            }

        }
    };
    /**
     * Listens on the local action MainActivity.actionsto and reads a "data" string extra. The
     * values "0", "3" and "4" stop both carousels, "2" restarts them when marquees are loaded, and
     * any other value does nothing. Nothing happens while NetworkConnectedHelps reports no
     * connection.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkConnectedHelps.detect(getActivity())) {
                // Expects the intent to carry extras with a "data" string; an intent without them
                // throws here.
                if (intent.getExtras().getString("data").equals("0")) {
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                } else if (intent.getExtras().getString("data").equals("2")) {
                    if (marqueeAdverts.size() != 0) {
                        setView();
                        setlikeView();
                    }
                } else if (intent.getExtras().getString("data").equals("3")) {
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                } else if (intent.getExtras().getString("data").equals("4")) {
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                }
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These lists are fields and outlive the view. Entries left over from an earlier view are
        // dropped before the new answers fill them.
        if(marqueeAdverts.size()!=0){
            marqueeAdverts.clear();
            featureAdverts.clear();
            likeAdverts.clear();

        }
        application = MyApplication.getInstance();
        imei = application.getImei();
        view = inflater.inflate(R.layout.main_shop, null);
        // From KitKat on, the spacer linss is set to the status bar height so the content starts
        // below the bar. Its parent must be a RelativeLayout, or the cast fails.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            LinearLayout linss = (LinearLayout) view.findViewById(R.id.linss);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linss
                    .getLayoutParams(); // 取控件当前的布局参数
            linearParams.height = StatusBarHelps.getStatusBarHeight(getActivity());// 控件的高度设为状态栏高度
            linss.setLayoutParams(linearParams);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        likeViewPager = (ViewPager) view.findViewById(R.id.shop6_viewpager);
        button = (Button) view.findViewById(R.id.shop8_button1);
        search = (LinearLayout) view.findViewById(R.id.shop1_search);
        llPoints = (LinearLayout) view.findViewById(R.id.ll_points);
        scrollview = (PullToRefreshScrollView) view.findViewById(R.id.shop_scrollview);
        scrollview.getLoadingLayoutProxy().setLastUpdatedLabel("");
        scrollview.getLoadingLayoutProxy().setPullLabel("加载完成");
        scrollview.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
        scrollview.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
        // Only a pull down from the top triggers onRefresh.
        scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A refresh is refused, and the indicator closed at once, when there is no
                // connection or the user is a guest, meaning not logged in and with userType "3".
                // Unlike useOpenThreadafter, this check does not look for a "null" userId.
                if (!NetworkConnectedHelps.detect(getActivity())) {
                    scrollview.onRefreshComplete();
                    Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (!shareuser.getBoolean("isLogin", false) && shareuser.getString("userType", "3").equals("3")) {
                        scrollview.onRefreshComplete();
                        Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The carousels stop first, so 288 and 291 each start a single new loop.
                        // The lists are cleared until the answers refill them.
                        handler.removeMessages(0);
                        handler.removeMessages(1);
                        featureAdverts.clear();
                        marqueeAdverts.clear();
                        likeAdverts.clear();
                        // Only the marquee and featured requests start here, and the featured
                        // reply then starts the likes and picture requests.
                        openThread();
                        openThread_2();
                    }
                }
            }

        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays up until message 258 or 290 arrives; both check flag.
                flag = true;
                progressDialog = ProgressDialog.show(getActivity(), "", "正在下载,请稍候！");
                // Old likes are dropped first. The current statuto goes out with the request.
                likeAdverts.clear();
                openThread_3(statuto);
            }

        });

        clickListener();
        // Must run before useOpenThreadafter, which reads the login state, userId and token from
        // these prefs at once. The listeners above read shareuser only later, when they fire.
        shareuser = UserPrefsHelps.getPrefs(getActivity());
        userdatas = new UserLikeDatas();
        useOpenThreadafter();
        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(MainActivity.actionsto);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (marqueeAdverts.size() != 0) {
            setView();
           setlikeView();
        }
    }

    /**
     * Each of the five entries opens DetailsActivity with its own TYPE extra: 1 for search and 2
     * to 5 for the four shortcut rows. The view must already be inflated.
     */
    public void clickListener() {
        lin_vartul = (LinearLayout) view.findViewById(R.id.shop3_linear1);
        lin_real = (LinearLayout) view.findViewById(R.id.shop3_linear2);
        lin_charge = (LinearLayout) view.findViewById(R.id.shop3_linear3);
        lin_more = (LinearLayout) view.findViewById(R.id.shop3_linear4);
        lin_vartul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 2);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        lin_real.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 3);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        lin_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 4);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        lin_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 5);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), DetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 1);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }

    /**
     * Starts the main carousel. The first tick comes after 6000 ms, and case 0 then repeats every
     * 5000 ms.
     */
    public void setView() {
        handler.sendEmptyMessageDelayed(0, 6000);
    }

    /**
     * 清除小圆点view
     */
    private void removeView() {
        int count = llPoints.getChildCount();
        if (count != 0)
            llPoints.removeAllViews();
    }

    /**
     * 初始化点的数据
     */
    private void initDots() {
        // Always a new list, so mDots is empty rather than null when there are no marquees, and
        // then no dot is added.
        mDots = new ArrayList<ImageView>();
        // 设置point点

        if (marqueeAdverts.size() != 0) {

            for (int i = 0; i < marqueeAdverts.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                // ViewGroup.LayoutParams takes pixels, so each dot is 25 by 25 px with 5 px of
                // padding on each side.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
                imageView.setPadding(5, 5, 5, 5);
                imageView.setImageResource(R.drawable.grad_off);
                mDots.add(imageView);
                llPoints.addView(imageView);
            }
            // The first dot starts highlighted because the new adapter shows page 0.
            mDots.get(0).setImageResource(R.drawable.grad_on);

        }
    }

    /**
     * Creates a new adapter on every marquee reply, passing userId and version "1.0", and fills it
     * from marqueeAdverts.
     */
    public void initView() {
        adapter = new ViewPagerAdapter(getActivity(),shareuser.getString("userId", "null"),"1.0");
        adapter.clearDeviceList();
        adapter.setDeviceList(marqueeAdverts);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is turned off and then the selected one on; with n entries in
                // marqueeAdverts, mDots needs at least n items.
                for (int i = 0; i < marqueeAdverts.size(); i++) {
                    mDots.get(i).setImageResource(R.drawable.grad_off);
                }
                mDots.get(position).setImageResource(R.drawable.grad_on);
            }
        });
    }

    public void likeinitView() {
        // Rebuilds the likes carousel adapter from pictureList, which parseData_4 set before
        // message 291 was sent.
        likeadapter = new LikeViewPageAdapter(getActivity(),shareuser.getString("userId", "null"),"1.0");
        likeadapter.clearDeviceList();
        likeadapter.setDeviceList(pictureList);
        likeViewPager.setAdapter(likeadapter);
    }

    public void setlikeView() {
        // Starts the likes carousel, with the first tick after 7000 ms and then one every 7000 ms.
        handler.sendEmptyMessageDelayed(1, 7000);
    }

    /**
     * 获得轮播图片地址列表
     */
    private String[] getImageResIDs(List<AdvertMarqueeEntity> list) {
        // Copies each marquee's banner URL into an array of the same length and order; an empty
        // list gives an empty array.
        String[] bitmaps = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
             bitmaps[i] = list.get(i).getBnnerUrl();
        }
        return bitmaps;
    }
    @Override
    public void onPause() {
        // Stops both tick loops so no page change is posted while paused, and onResume starts them
        // again.
        super.onPause();
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    public void onStop() {
        // Repeats the removal done in onPause; removing messages when none are pending does
        // nothing.
        super.onStop();
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before the lists are cleared, and the receiver is unregistered
        // while the host activity is still reachable. Worker threads that are still running can
        // post after this; the handler drops those replies once getActivity returns null.
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (clickdatas != null) {
            clickdatas = null;
        }
        if (imageViewList != null) {
            imageViewList.clear();
        }
        if (parsedFeatures != null) {
            parsedFeatures.clear();
        }
        if (parsedLikes != null) {
            parsedLikes.clear();
        }
        if (parsedMarquees != null) {
            parsedMarquees.clear();
        }
        if (marqueeAdverts.size() != 0) {
            marqueeAdverts.clear();
        }
        if (featureAdverts.size() != 0) {
            featureAdverts.clear();
        }
        if (likeAdverts.size() != 0) {
            likeAdverts.clear();
        }
        if (pictureList != null) {
            pictureList.clear();
        }
        if (mDots != null) {
            mDots.clear();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * 判断是否联网，开启后续访问网络的子线程
     */
    public void useOpenThreadafter() {
        // Chooses between the local fallback display and network loading. No connection, a guest
        // user or a stored userId of "null" each fall back to getclickdata1 and getclickdata2, and
        // only a user who is logged in or not of type "3", and who has a userId, starts the
        // requests.
        if (!NetworkConnectedHelps.detect(getActivity())) {
            ClickDatas.getclickdata1(getActivity(), view);
            ClickDatas.getclickdata2(getActivity(), view);
        } else {
            String userType = shareuser.getString("userType", "3");
            // 如果用户没有登陆就使用本地轮播和精品显示的数据
            if (!shareuser.getBoolean("isLogin", false) && userType.equals("3")) {
                ClickDatas.getclickdata1(getActivity(), view);
                ClickDatas.getclickdata2(getActivity(), view);

            } else {
                if(shareuser.getString("userId", "null").equals("null")){
                    ClickDatas.getclickdata1(getActivity(), view);
                    ClickDatas.getclickdata2(getActivity(), view);
                }else{
                    openThread(); // 开启轮播线程

                    openThread_2(); // 开启精品线程
                }
            }
        }
    }

    // 开启轮播子线程
    public void openThread() {

        // Fetches the marquee list on a new thread. The sign is computed over userId and version
        // with the stored token before it is added, so the sign does not cover itself. A null,
        // empty or "0" body posts 272 without parsing; otherwise the first field of the
        // "code,desc" result from parseData chooses between 288 and 272.
        new Thread() {
            @Override
            public void run() {

                Map<String, String> paramValues = new HashMap<String, String>();
                paramValues.put("userId", shareuser.getString("userId", "null"));
                paramValues.put("version", "1.0");
                String sign = SignUtils.sign(paramValues, shareuser.getString("token", "null"));
                paramValues.put("sign", sign);
                String result = HttpConnectionHelps.post(paramValues, SaveUtil.urlAdvertMarquee);
                if (result != null && !result.equals("") && !result.equals("0")) {
                    // A split with limit -1 keeps empty fields, so data[1] exists for any
                    // "code,desc" string, but a comma inside desc cuts data[1] short. Example:
                    // "0,ok" gives data[0] "0" and message 288.
                    String[] data = parseData(result).split(",", -1);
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
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = "URL为空第一个不成功";
                    message.what = 272;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    // 解析轮播JSON
    public String parseData(String result) {
        // Returns "code,desc" from the reply and sets parsedMarquees only when data.advertMarquees
        // has content. An empty list, "null", a blank or a value ending in a space returns a
        // "250,..." string, and a missing key or malformed JSON returns the default; both lead the
        // caller to 272.
        String parsedata = "250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String desc = jsonObject.getString("desc");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String advert = dataObject.getString("advertMarquees");
            if (!advert.equals("[]") && !advert.equals("null") && !advert.equals("") && !advert.endsWith(" ")) {
                Gson gson = new Gson();
                 parsedMarquees = gson.fromJson(advert, new TypeToken<List<AdvertMarqueeEntity>>() {
                }.getType());
                parsedata = code + "," + desc;
            } else {
                parsedata = "250,内容为空!!";
            }

        } catch (JSONException e) {
        }
        return parsedata;
    }

    // 开启精品子线程
    public void openThread_2() {

        // Same request shape as openThread, sent to the featured URL. Success posts 289 and
        // anything else posts 257, and both go on to start the likes and picture requests.
        new Thread() {
            @Override
            public void run() {

                Map<String, String> paramValues1 = new HashMap<String, String>();
                paramValues1.put("userId", shareuser.getString("userId", "null"));
                paramValues1.put("version", "1.0");
                String sign = SignUtils.sign(paramValues1, shareuser.getString("token", "null"));
                paramValues1.put("sign", sign);
                String result = HttpConnectionHelps.post(paramValues1, SaveUtil.urlAdvertFeatured);
                if (result != null && !result.equals("") && !result.equals("0")) {
                    String[] data = parseData_2(result).split(",", -1);
                    if (data[0].equals("0")) {
                        Message message = handler.obtainMessage();
                        message.what = 289;
                        handler.sendMessage(message);

                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 257;
                        message.obj = data[1];
                        handler.sendMessage(message);

                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = "URL为空第一个不成功";
                    message.what = 257;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    // 解析精品JSON
    public String parseData_2(String result) {
        // Follows the same rules as parseData for data.advertFeatureds and sets parsedFeatures.
        // The list is assigned only when the value has content, so a failed reply leaves the
        // previous parse in place.
        String parsedata = "250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String desc = jsonObject.getString("desc");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String advert = dataObject.getString("advertFeatureds");
            if (!advert.equals("[]") && !advert.equals("null") && !advert.equals("") && !advert.endsWith(" ")) {
                Gson gson = new Gson();
                parsedFeatures = gson.fromJson(advert, new TypeToken<List<AdvertFeatureEntitys>>() {
                }.getType());
                parsedata = code + "," + desc;
            } else {
                parsedata = "250,内容为空!!";
            }

        } catch (JSONException e) {
        }
        return parsedata;
    }

    // 开启猜你喜欢子线程
    public void openThread_3(final String statu) {

        // Adds the statu parameter, captured from the caller as statuto at the moment of the call,
        // and signs it with the other fields. Success posts 290 and every other outcome posts 258.
        // A later change to statuto by parseData_3 affects only the next call.
        new Thread() {
            @Override
            public void run() {


                Map<String, String> paramValues2 = new HashMap<String, String>();
                paramValues2.put("userId", shareuser.getString("userId", "null"));
                paramValues2.put("statu",statu);
                paramValues2.put("version", "1.0");
                String sign2 = SignUtils.sign(paramValues2, shareuser.getString("token", "null"));
                paramValues2.put("sign", sign2);

                String result2 = HttpConnectionHelps.post(paramValues2, SaveUtil.urlUserLike);
                if (result2 != null && !result2.equals("") && !result2.equals("0")) {
                    String[] data = parseData_3(result2).split(",", -1);
                    if (data[0].equals("0")) {
                        Message message = handler.obtainMessage();
                        message.what = 290;
                        handler.sendMessage(message);

                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 258;
                        message.obj = data[1];
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = "URL为空第一个不成功";
                    message.what = 258;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    // 解析猜你喜欢JSON
    public String parseData_3(String result) {
        // Also updates statuto as a side effect: "1" when data.advertlikes has content and "0"
        // when it is empty. Because data is read as an object first, a reply whose data is not an
        // object reaches the catch, returns the default and leaves statuto unchanged.
        String parsedata = "250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String desc = jsonObject.getString("desc");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String pictures = jsonObject.getString("data");
            if(pictures.equals("[]") || pictures.equals("null") || pictures.equals("") || pictures.endsWith(" ")){
                statuto ="0";
                parsedata = "250,内容为空!!";

            }else {
                String advert = dataObject.getString("advertlikes");
                if (!advert.equals("[]") && !advert.equals("null") && !advert.equals("") && !advert.endsWith(" ")) {
                    statuto ="1";
                    Gson gson = new Gson();
                    parsedLikes = gson.fromJson(advert, new TypeToken<List<LikeAdvertFeatureEntitys_0>>() {
                    }.getType());
                    parsedata = code + "," + desc;
                } else {
                    statuto ="0";
                    parsedata = "250,内容为空!!";
                }
            }

        } catch (JSONException e) {
        }
        return parsedata;
    }

    // 开启猜你喜欢中轮播子线程
    public void openThread_4() {

        // Fetches the picture list for the likes carousel. Success posts 291, but a failure posts
        // 258, the likes failure code, so the likes fallback display and dialog dismissal also run
        // when the picture request fails.
        new Thread() {
            @Override
            public void run() {

                Map<String, String> paramValues3 = new HashMap<String, String>();
                paramValues3.put("userId", shareuser.getString("userId", "null"));
                paramValues3.put("version", "1.0");
                String sign3 = SignUtils.sign(paramValues3, shareuser.getString("token", "null"));
                paramValues3.put("sign", sign3);

                String result3 = HttpConnectionHelps.post(paramValues3, SaveUtil.urlPicture);
                if (result3 != null && !result3.equals("") && !result3.equals("0")) {
                    String[] data = parseData_4(result3).split(",", -1);
                    if (data[0].equals("0")) {
                        Message message = handler.obtainMessage();
                        message.what = 291;
                        handler.sendMessage(message);

                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 258;
                        message.obj = data[1];
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = "URL为空第一个不成功";
                    message.what = 258;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    // 解析猜你喜欢列表中的轮播JSON
    public String parseData_4(String result) {
        // Follows the same rules as the other parsers for data.advertPictrues. pictureList is
        // replaced directly on the worker thread before 291 is posted, and both likeinitView and
        // the tick loop read it there.
        String parsedata = "250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String desc = jsonObject.getString("desc");
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String advert = dataObject.getString("advertPictrues");
            if (!advert.equals("[]") && !advert.equals("null") && !advert.equals("") && !advert.endsWith(" ")) {
                Gson gson = new Gson();
                pictureList = gson.fromJson(advert, new TypeToken<ArrayList<PictureListEntity>>() {
                }.getType());
                parsedata = code + "," + desc;
            } else {
                parsedata = "250,内容为空!!";
            }


        } catch (JSONException e) {
        }
        return parsedata;
    }

}
