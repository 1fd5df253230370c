/*
 * Shows a paged grid of adverts for one of four categories, fetched from a server on a background
 * thread and handed to the UI thread through a Handler. onCreateView inflates the layout, initView
 * binds the views and spinner, and useOpenThreadafter wires the spinner, pull-to-refresh and
 * scroll-to-bottom listeners, each of which calls openThread. The worker thread signs and posts
 * the request, and parseData appends the parsed page to hunca and sets flag. The handler then tags
 * the advert at the red-packet seat and appends the page to advt, the list the adapter shows. The
 * fields pageNum, flag, notLoading and restarts are shared by these paths and decide when another
 * page may load.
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

public class DetailsFragment3 extends Fragment {
    /**
     * 必须使用单例
     */
    MyApplication application;
    /**
     * Set in onCreateView before initView runs, because initView finds every child view through
     * it.
     */
    private View view = null;

    private LinearLayout back;
    private Spinner spinner;
    SharedPreferences shareuser;
    private ProgressBar progressBar;
    private RelativeLayout appxBannerContainer,relayout1;
    private PullToRefreshGridView gridview;
    /**
     * flag is true while the last page came back full, so another page may exist; notLoading is
     * true while no page request is in flight.
     */
    private boolean flag = true;
    /**
     * Sent as categoryId. It starts at the value for spinner position 0 and is replaced on each
     * selection.
     */
    private String ScategoryId = "22";
    /**
     * A 1-based page number: the scroll listener raises it before a request and a failure message
     * lowers it again.
     */
    private int pageNum = 1;
    private VartulDetailsAdapter varadapter;
    private HongbaoEntity baoentity = null;
    private ZongHongListEntity hongBaoEntity = null;
    /**
     * Holds the entity parsed from the latest reply. parseData adds to it on the worker thread and
     * the handler reads only element 0.
     */
    private ArrayList<ZongHongListEntity> hunca = new ArrayList<>();
    /**
     * Every advert shown so far for the current category; after each successful page the adapter
     * is reset to this list.
     */
    private ArrayList<AdvertsEntity> advt = new ArrayList<>();
    private boolean notLoading = true;
    /** Counts the starts of the list at page 1; see openThread. */
    private volatile int restarts;

    /**
     * Static, so one banner is shared by every instance of this fragment. checkStatus passes the
     * current one to CpHelps.initCp and keeps what it returns, and onDestroy destroys it.
     */
    private static BDBannerAd bannerAdView = null;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        application = MyApplication.getInstance();
        // Inflated without a parent, hence the lint suppression above.
        view = inflater.inflate(R.layout.details_content, null);
        shareuser = UserPrefsHelps.getPrefs(getActivity());
        // initView must run first, since useOpenThreadafter uses the spinner, grid and progress
        // bar that it binds.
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
        gridview = (PullToRefreshGridView) view
                .findViewById(R.id.content_gridview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        // The label order matches the switch in onItemSelected: position 0 to 3.
        String[] datas = {"生活","美食","化妆","娱乐"};
        ArrayAdapter<String> ada = new ArrayAdapter<String>(getActivity(),R.layout.textcolor,datas);
        spinner.setAdapter(ada);
    }

    @SuppressWarnings("deprecation")
    public void useOpenThreadafter() {
        checkStatus();
        varadapter = new VartulDetailsAdapter(getActivity(),shareuser);
        gridview.setAdapter(varadapter);

        // A Spinner reports its initial selection once it is laid out, so position 0 loads page 1
        // of category "22". Nothing else here calls openThread at start.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 map to category ids "22", "5", "10" and "3". Each case resets
                // the page and both lists before loading, because the handler reads hunca at index
                // 0 and appends to advt.
                switch (position) {
                    case 0:
                        ScategoryId = "22";
                        pageNum = 1;
                        hunca.clear();
                        advt.clear();
                        openThread(String.valueOf(pageNum), ScategoryId);
                        break;

                    case 1:
                        ScategoryId = "5";
                        pageNum = 1;
                        hunca.clear();
                        advt.clear();
                        openThread(String.valueOf(pageNum), ScategoryId);
                        break;
                    case 2:
                        ScategoryId = "10";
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
                    default:
                        break;
                }
            }
        });

        // 下拉刷新数据
        gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Unlike a category change, a refresh also empties the adapter at once, so the old grid
        // clears before the reply arrives.
        gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                checkStatus();
                pageNum = 1;
                hunca.clear();
                advt.clear();
                varadapter.clearDeviceList();
                // Passing "1" makes openThread count a new start, so replies still due to earlier
                // requests are dropped.
                openThread(String.valueOf(1), ScategoryId);

            }
        });

        // gridview的滚动事件监听
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public synchronized void onScrollStateChanged(AbsListView view,
                                                          int scrollState) {
                // 判断是否滚动,时候到底
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The handler always reads hunca.get(0), so hunca must hold only the page
                    // being fetched; advt keeps the accumulated pages.
                    // Loads only when the last page was full and no request is pending;
                    // notLoading is set back to true by either handler message.
                    if (flag && notLoading) {
                        hunca.clear();
                        notLoading = false;
                        // Example: page 1 came back with 8 adverts, so flag is true; reaching the
                        // end sets pageNum to 2 and requests "2".
                        pageNum += 1;
                        openThread(String.valueOf(pageNum), ScategoryId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }
    /**
     * Shows relayout1 and hides the progress bar when there is no network, when the user is not
     * logged in and userType is the default "3", or when no userId is stored. Only otherwise is
     * the banner set up and relayout1 hidden.
     */
    private void checkStatus() {
        if (!NetworkConnectedHelps.detect(getActivity())) {
            progressBar.setVisibility(View.GONE);
            relayout1.setVisibility(View.VISIBLE);
        }else if (!shareuser.getBoolean("isLogin",false)&&shareuser.getString("userType","3").equals("3")){
            progressBar.setVisibility(View.GONE);
            relayout1.setVisibility(View.VISIBLE);
        }else if (shareuser.getString("userId","null").equals("null")){
            progressBar.setVisibility(View.GONE);
            relayout1.setVisibility(View.VISIBLE);
        }else {
            bannerAdView = CpHelps.initCp(bannerAdView,appxBannerContainer,getActivity());
            relayout1.setVisibility(View.GONE);
        }
    }

    /**
     * page and cate are final copies, so the thread sends the values of this call even if pageNum
     * or ScategoryId change while it runs.
     */
    public void openThread(final String page, final String cate) {
        // Page 1 starts the list again: replies still due to an earlier start are dropped,
        // and scrolling waits for this one.
        if ("1".equals(page)) {
            restarts++;
            notLoading = false;
        }
        // The snapshot is taken on the calling thread before the request. restarts is volatile, so
        // the worker sees any later increment.
        final int restart = restarts;

        new Thread(){
            public void run() {
                Map<String, String> paramValues = new HashMap<>();
                paramValues.put("userId",shareuser.getString("userId", "null"));
                paramValues.put("version", "1.0");
                paramValues.put("categoryId",cate);
                paramValues.put("pageNum",page);
                // The value "8" matches the size checks in parseData and the handler: a page with
                // exactly 8 adverts means another may exist.
                paramValues.put("pageSize","8");
                paramValues.put("iccid",application.getIccid());
                paramValues.put("imei",application.getImei());
                paramValues.put("imsi",application.getImsi());
                // The signature covers every parameter above together with the stored token, and
                // is added only after it is computed.
                String sign = SignUtils.sign(paramValues,shareuser.getString("token","null"));
                paramValues.put("sign", sign);
                // Blocks this worker thread. A null, empty or "0" result counts as failure below.
                String result = HttpConnectionHelps.post(paramValues,SaveUtil.urlHugeCategory);
                // A reply to a list that has started again since is dropped.
                if (restart != restarts) {
                    return;
                }

                Message message = handler.obtainMessage();
                if (result != null && !result.equals("")&& !result.equals("0")) {
                    // Splitting with limit -1 keeps an empty trailing field, so s[1] exists even
                    // when desc is empty. Example: "0,ok" gives s[0] "0" and message 0x120, while
                    // the fallback "250,…" gives 0x110.
                    String[] s = parseData(result).split(",", -1);
                    // Only code "0" counts as success. parseData has already added the page to
                    // hunca, so the handler finds it at index 0.
                    if (s[0].equals("0")) {
                        message.what = 0x120;
                        handler.sendMessage(message);
                    }else{
                        message.what = 0x110;
                        message.obj = s[1];
                        handler.sendMessage(message);
                    }
                } else {
                    message.obj = "URL为空第一个不成功";
                    message.what = 0x110;
                    handler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * Returns "code,desc" when data holds a non-empty adverts array. Otherwise it returns the
     * fallback with code 250, which the caller treats as failure. Along the way it parses data
     * into a ZongHongListEntity, appends it to hunca and sets flag. flag is true only when code is
     * "0" and exactly 8 adverts came back: 8 means more may follow, 5 marks the last page. A
     * JSONException leaves s at the fallback and flag unchanged.
     */
    public String parseData(String result) {
        String s = "250,解析异常!!";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String desc = jsonObject.getString("desc");
            String jsonb = jsonObject.getString("data");
            if (!jsonb.equals("{}") && !jsonb.equals(null)) {
                // adverts is read as a string so that an empty array "[]" and a JSON null can be
                // spotted before Gson runs.
                String advert = jsonObject.getJSONObject("data").getString("adverts");
                if (!advert.equals("[]") && !advert.equals("null")) {
                    Gson gson = new Gson();
                    ZongHongListEntity hongBaoEntity = gson.fromJson(jsonb, ZongHongListEntity.class);
                    hunca.add(hongBaoEntity);
                    try {
                        if (code.equals("0")&& hongBaoEntity.getAdverts().size() == 8) {
                            flag = true;
                        }else{
                            flag = false;
                        }
                    } catch (Exception e) {
                        flag = false;
                    }
                    s = code + "," + desc;
                }else {
                    flag = false;
                    s = "250,解析异常!!";
                }
            }else {
                s = "250,解析异常!!";
            }
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Built with no Looper argument, so messages run on the thread whose Looper was current when
     * the fragment was made. 0x120 marks a page that parsed with code "0", and 0x110 marks any
     * failure.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x120:
                    gridview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    notLoading = true;
                    try {
                        if (!hunca.get(0).getHongbao().equals(null)) {
                            baoentity = hunca.get(0).getHongbao();
                            if (!baoentity.toString().equals("null")) {
                                // The seat is 1-based. Example: seat "3" gives m = 2, so advert
                                // index 2 gets "ytag" and the hongbao id and all others get
                                // "ntag". A seat outside 1..size tags none with "ytag", and a
                                // non-numeric seat throws here before any tagging.
                                int i = Integer.parseInt(baoentity
                                        .getHongbaoSeat());
                                int m = i - 1;
                                for (int k = 0; k < hunca.get(0).getAdverts()
                                        .size(); k++) {
                                    if (m == k) {
                                        hunca.get(0).getAdverts().get(k)
                                                .setTag("ytag");
                                        hunca.get(0)
                                                .getAdverts()
                                                .get(k)
                                                .setHongbaoId(
                                                        baoentity.getHongbaoId());
                                    } else {
                                        hunca.get(0).getAdverts().get(k)
                                                .setTag("ntag");
                                    }
                                }
                            } else {
                                for (AdvertsEntity enum1 : hunca.get(0)
                                        .getAdverts()) {
                                    enum1.setTag("ntag");
                                }
                            }
                        } else {
                            if (hunca.get(0).getAdverts() != null) {
                                for (AdvertsEntity enum1 : hunca.get(0)
                                        .getAdverts()) {
                                    enum1.setTag("ntag");
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // Fallback that tags every advert "ntag". The inner catch absorbs failures
                        // such as an empty hunca.
                        try {
                            if (hunca.get(0).getAdverts() != null) {
                                for (AdvertsEntity enum1 : hunca.get(0)
                                        .getAdverts()) {
                                    enum1.setTag("ntag");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Both branches append the page to advt and reset the adapter to it. A
                        // short page (fewer than 8) also clears flag, so the scroll listener stops
                        // asking for more.
                        if (hunca.get(0).getAdverts().size() < 8) {
                            flag = false;
                            advt.addAll(hunca.get(0).getAdverts());
                            // The adapter is cleared and then handed all of advt, so the grid
                            // shows every page loaded so far, not only the new one.
                            varadapter.clearDeviceList();
                            varadapter.setDeviceList(advt);
                            varadapter.notifyDataSetChanged();
                        } else {
                            advt.addAll(hunca.get(0).getAdverts());
                            varadapter.clearDeviceList();
                            varadapter.setDeviceList(advt);
                            varadapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Falls through to default, which only breaks.
                case 0x110:
                    gridview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    notLoading = true;
                    // The page that failed is asked again on the next scroll.
                    pageNum -= 1;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the image loader's memory cache, drops the entity references and destroys the shared
     * banner. The lists, adapter and grid views are torn down only when hunca is non-empty.
     */
    @Override
    public void onDestroy() {
        ImageLoader.getInstance().clearMemoryCache();
        if (baoentity != null) {
            baoentity = null;
        }
        if (hongBaoEntity != null){
            hongBaoEntity = null;
        }
        if (hunca.size() != 0) {
            hunca.clear();
            advt.clear();
            varadapter.clearDeviceList();
            gridview.removeAllViews();
            // Only a hint to the runtime; a collection is not guaranteed.
            System.gc();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

}
