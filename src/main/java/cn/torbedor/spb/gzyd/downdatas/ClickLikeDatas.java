/*
 * Handles like taps on four advert rows. A tap posts a signed praise request for that row's advert
 * on a background thread. The result comes back through a Handler that shows a toast and, on
 * success, refreshes that row's click and praise counts. getclick must run first, since it loads
 * the user prefs, keeps the context and binds the views and listeners. p is set by the listener
 * and entity by the worker thread; handleMessage reads both when the reply arrives.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertPraiseEntity;
import cn.torbedor.spb.gzyd.entity.LikeAdvertFeatureEntitys_0;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickLikeDatas {
        /**
         * Static, so the views from the most recent initview call are shared by every instance.
         */
        static  LinearLayout zanlin1;
        static  LinearLayout zanlin2;
        static  LinearLayout zanlin3;
        static  LinearLayout zanlin4;

        /**
         * The textji and textzan pairs receive the click count and praise count for rows 1 to 4 on
         * success.
         */
        static  TextView textji1;
        static  TextView textzan1;
        static  TextView textji2;
        static  TextView textzan2;
        static  TextView textji3;
        static  TextView textzan3;
        static  TextView textji4;
        static  TextView textzan4;
        static  ImageView ivzan1;
        static  ImageView ivzan2;
        static  ImageView ivzan3;
        static  ImageView ivzan4;

        Context context;
        private AdvertPraiseEntity entity;
        /**
         * Number of the last tapped row, 1 to 4; the success branch of the handler picks the text
         * views by it.
         */
        private int p=1;
        SharedPreferences shareuser;
    /**
     * Reads the advert ids of entries 0 to 3 now, at binding time, so the list needs at least four
     * entries and later changes to it do not affect taps.
     */
    public void getclick(Context context, final MyApplication application, View v, List<LikeAdvertFeatureEntitys_0> list){
        shareuser = UserPrefsHelps.getPrefs(context);
        this.context=context;
        initview(v);
        getTZ0(zanlin1, application, list.get(0).getAdvertId(), 1);
        getTZ0(zanlin2, application, list.get(1).getAdvertId(), 2);
        getTZ0(zanlin3, application, list.get(2).getAdvertId(), 3);
        getTZ0(zanlin4, application, list.get(3).getAdvertId(), 4);
    }
    public void initview(View v){

        zanlin1 = (LinearLayout) v.findViewById(R.id.dianzan);
        zanlin2 = (LinearLayout) v.findViewById(R.id.dianzan_2);
        zanlin3 = (LinearLayout) v.findViewById(R.id.dianzan_3);
        zanlin4 = (LinearLayout) v.findViewById(R.id.dianzan_4);
        textji1 = (TextView) v.findViewById(R.id.click_text1);
        textzan1 = (TextView) v.findViewById(R.id.click_text2);
        textji2 = (TextView) v.findViewById(R.id.click2_text1);
        textzan2 = (TextView) v.findViewById(R.id.click2_text2);
        textji3 = (TextView) v.findViewById(R.id.click3_text1);
        textzan3 = (TextView) v.findViewById(R.id.click3_text2);
        textji4 = (TextView) v.findViewById(R.id.click4_text1);
        textzan4 = (TextView) v.findViewById(R.id.click4_text2);

        ivzan1 = (ImageView) v.findViewById(R.id.dianzan_imageview);
        ivzan2 = (ImageView) v.findViewById(R.id.dianzan_2_imageview);
        ivzan3 = (ImageView) v.findViewById(R.id.dianzan_3_imageview);
        ivzan4 = (ImageView) v.findViewById(R.id.dianzan_4_imageview);

    }

    /**
     * position is 1-based, unlike the list index: zanlin1 is bound with list.get(0) and position
     * 1.
     */
    public void getTZ0(LinearLayout lin, final MyApplication application, final String advertId, final int position){
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                p = position;
                openThread(advertId,application);
            }
        });
    }
    /**
     * Each tap starts a new thread, so repeated taps send repeated requests.
     */
    public void openThread(final String advertId, final MyApplication application) {
        new Thread() {
            @Override
            public void run() {

                String sign = "";
                Map<String, String> item = new HashMap<String, String>();
                item.put("userId",shareuser.getString("userId",null));
                item.put("advertId",advertId);
                item.put("version", "1.0");
                // The signature covers userId, advertId and version with the stored token, and
                // sign is added to the map only afterwards, so it is not among the signed fields.
                sign = SignUtils.sign(item,shareuser.getString("token",null));
                item.put("sign", sign);
                String datas = HttpConnectionHelps.post(item, SaveUtil.urlAdvertPraise);
                // A null, empty or "0" body is treated as a failed request and reported through
                // message 272 with a fixed text.
                if (datas != null && !datas.equals("") && !datas.equals("0")) {
                    // parseData always returns text with a comma, so string[1] exists. For
                    // example, "0,ok" sends message 288, and "1,fail" sends 272 carrying "fail".
                    String[] string = parseData(datas).split(",", -1);
                    if (string[0].equals("0")){
                        Message msg = handler.obtainMessage();
                        msg.what = 288;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 272;
                        msg.obj = string[1];
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = "URL为空第一个不成功";
                    msg.what = 272;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * Built without a Looper argument, so handleMessage runs on the thread that constructs this
     * object, which must have a Looper. The toasts and setText calls need this to be the UI
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 272:

                    // The "" prefix turns obj into a String, and a null obj becomes the text
                    // "null".
                    Toast.makeText(context, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 288:
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                    switch (p){
                        case 1:
                            // entity was stored by parseData just before 288 was sent, since code
                            // "0" reaches here only when the data was parsed.
                            textji1.setText(entity.getClickCount());
                            textzan1.setText(entity.getPraiseCount());
                            break;
                        case 2:
                            textji2.setText(entity.getClickCount());
                            textzan2.setText(entity.getPraiseCount());
                            break;
                        case 3:
                            textji3.setText(entity.getClickCount());
                            textzan3.setText(entity.getPraiseCount());
                            break;
                        case 4:
                            textji4.setText(entity.getClickCount());
                            textzan4.setText(entity.getPraiseCount());
                            break;
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Returns "code,desc" from the JSON reply. A JSONException, such as a missing code or desc
     * key, leaves the "250" fallback. Code "0" with data that is "[]", "null", empty or ends in a
     * space also yields "250", so the caller shows an error. Only code "0" with real data stores
     * entity and returns code "0".
     */
    public String parseData(String data){
        String str = "250,解析异常!!";
        try {
            JSONObject jsonobject = new JSONObject(data);
            String code = jsonobject.getString("code");
            String desc = jsonobject.getString("desc");
            if ("0".equals(code)) {
                String advert = jsonobject.getString("data");
                if (advert.equals("[]") || advert.equals("null") || advert.equals("") || advert.endsWith(" ")) {
                    str = "250,内容为空!!";
                } else {
                    Gson gson = new Gson();
                    entity = gson.fromJson(advert, AdvertPraiseEntity.class);
                    str= code + "," + desc;
                }
            }else{
               // Any non-"0" code passes the server's desc through for the toast.
               str = code + "," + desc;
            }
        } catch (JSONException e) {

        }
        return str;
    }
}
