/*
 * Fills a four-slot block of a view with the first four entries of a list. For each entry it
 * starts an image load of the small picture and writes the title, click count and praise count
 * into text views. getuserlikedatas first calls initview, which looks up every widget under the
 * given root and caches it in fields. It then reads entries 0 to 3 by index. Each call overwrites
 * the cached fields, so the object keeps only the widgets of the last view it was given.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.LikeAdvertFeatureEntitys_0;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserLikeDatas {

    /**
     * Slot images in list order: shop8_iv1 takes entry 0, shop8_iv5 entry 1, shop8_iv6 entry 2 and
     * shop8_iv7 entry 3.
     */
    ImageView shop8_iv1, shop8_iv5, shop8_iv6, shop8_iv7;
    /**
     * Title views for the same slots: shop8_tv, shop8_tv1, shop8_tv3 and shop8_tv4 take entries 0
     * to 3 in that order.
     */
    TextView  shop8_tv, shop8_tv1, shop8_tv3,  shop8_tv4;
    LinearLayout shop_lin, shop_lin1, shop_lin2, shop_lin3;
    /**
     * textjiN and textzanN show the click count and the praise count of entry N minus 1; for
     * example, textji3 and textzan3 get entry 2.
     */
    TextView textji1,textzan1,textji2,textzan2,textji3,textzan3,textji4,textzan4;

    /**
     * The list must hold at least four entries, or get throws IndexOutOfBoundsException partway
     * through, after the earlier slots are already filled. Entries past index 3 are ignored. v
     * must contain every id that initview looks up.
     */
    public  void getuserlikedatas(List<LikeAdvertFeatureEntitys_0> likeAdvertFeatureEntitys0, View v){
        // Must run first so the fields point at widgets inside v; before the first call the fields
        // are null, and later they would still belong to the previous view.
        initview(v);
            // displayImage returns at once and delivers the picture later, so the text updates
            // that follow are not held up by the download.
            ImageLoader.getInstance().displayImage(likeAdvertFeatureEntitys0.get(0).getSmallPicUrl(), shop8_iv1, ImLoaderHelps.getOptions());
            shop8_tv.setText(likeAdvertFeatureEntitys0.get(0).getAdvertTitle());
            textji1.setText(likeAdvertFeatureEntitys0.get(0).getClickCount());
            textzan1.setText(likeAdvertFeatureEntitys0.get(0).getPraiseCount());
            ImageLoader.getInstance().displayImage(likeAdvertFeatureEntitys0.get(1).getSmallPicUrl(), shop8_iv5, ImLoaderHelps.getOptions());
            shop8_tv1.setText(likeAdvertFeatureEntitys0.get(1).getAdvertTitle());
            textji2.setText(likeAdvertFeatureEntitys0.get(1).getClickCount());
            textzan2.setText(likeAdvertFeatureEntitys0.get(1).getPraiseCount());
            ImageLoader.getInstance().displayImage(likeAdvertFeatureEntitys0.get(2).getSmallPicUrl(), shop8_iv6, ImLoaderHelps.getOptions());
            shop8_tv3.setText(likeAdvertFeatureEntitys0.get(2).getAdvertTitle());
            textji3.setText(likeAdvertFeatureEntitys0.get(2).getClickCount());
            textzan3.setText(likeAdvertFeatureEntitys0.get(2).getPraiseCount());
            ImageLoader.getInstance().displayImage(likeAdvertFeatureEntitys0.get(3).getSmallPicUrl(), shop8_iv7, ImLoaderHelps.getOptions());
            shop8_tv4.setText(likeAdvertFeatureEntitys0.get(3).getAdvertTitle());
            textji4.setText(likeAdvertFeatureEntitys0.get(3).getClickCount());
            textzan4.setText(likeAdvertFeatureEntitys0.get(3).getPraiseCount());
    }

    /**
     * findViewById returns null for any id that the given root lacks. That null only shows up
     * later, as a NullPointerException when getuserlikedatas writes to that field.
     */
    public void initview(View shop) {
        shop8_iv1 = (ImageView) shop.findViewById(R.id.shop8_imageview01_1);
        shop8_iv5 = (ImageView) shop.findViewById(R.id.shop8_imageview01_5);
        shop8_iv6 = (ImageView) shop.findViewById(R.id.shop8_imageview02_1);
        shop8_iv7 = (ImageView) shop.findViewById(R.id.shop8_imageview02_2);
        shop8_tv = (TextView) shop.findViewById(R.id.shop8_textview01);
        shop8_tv1 = (TextView) shop.findViewById(R.id.shop8_textview01_1);
        shop8_tv3 = (TextView) shop.findViewById(R.id.shop8_textview02_1);
        shop8_tv4 = (TextView) shop.findViewById(R.id.shop8_textview02_2);
        shop_lin1 = (LinearLayout) shop.findViewById(R.id.shop8_linear01_1);
        shop_lin2 = (LinearLayout) shop.findViewById(R.id.shop8_linear02_1);
        shop_lin3 = (LinearLayout) shop.findViewById(R.id.shop8_linear02_2);
        shop_lin = (LinearLayout) shop.findViewById(R.id.shop8_linear01);
        //点击赞
        textji1 =(TextView) shop. findViewById(R.id.click_text1);
        textzan1 =(TextView) shop. findViewById(R.id.click_text2);
        textji2 =(TextView) shop. findViewById(R.id.click2_text1);
        textzan2 =(TextView) shop. findViewById(R.id.click2_text2);
        textji3 =(TextView) shop. findViewById(R.id.click3_text1);
        textzan3 =(TextView) shop. findViewById(R.id.click3_text2);
        textji4 =(TextView) shop. findViewById(R.id.click4_text1);
        textzan4 =(TextView) shop. findViewById(R.id.click4_text2);
    }

}
