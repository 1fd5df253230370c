/*
 * Fills a five-slot feature panel from a list of advert entities. The caller passes the inflated
 * panel view. initview looks up five title views, five subtitle views and five image views and
 * stores them in static fields. getfeaturedatas then writes list entries 0 to 4 into slots 01 to
 * 05. Titles and subtitles are set directly on the views, while each small picture URL goes to the
 * Universal Image Loader singleton with the shared options from ImLoaderHelps.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertFeatureEntitys;
import cn.torbedor.spb.gzyd.helps.ImLoaderHelps;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The static fields hold the views found by the latest initview call, so each call rebinds them to
 * whichever panel view was passed last.
 */
public class AdvertFeatureDatas {
    public static TextView tv01_1;
    public static TextView tv02_1;
    public static TextView tv03_1;
    public static TextView tv04_1;
    public static TextView tv05_1;
    public static TextView tv01_2;
    public static TextView tv02_2;
    public static TextView tv03_2;
    public static TextView tv04_2;
    public static TextView tv05_2;
    public static ImageView iv01;
    public static ImageView iv02;
    public static ImageView iv03;
    public static ImageView iv04;
    public static ImageView iv05;


    /**
     * The list needs at least five entries; with fewer, list.get throws IndexOutOfBoundsException
     * once it reaches the missing index, after the earlier slots are already filled. A text id
     * missing from v leaves its field null, and setText then throws NullPointerException.
     */
    public static void getfeaturedatas(List<AdvertFeatureEntitys> list, View v) {
        initview(v);
        AdvertFeatureDatas.tv01_1.setText(list.get(0).getAdvertTitle());
        AdvertFeatureDatas.tv01_2.setText(list.get(0).getLittleTitle());
        // displayImage returns at once and loads the picture asynchronously, so the slot's texts
        // show before its picture arrives; the loader must already be initialized with a
        // configuration.
        ImageLoader.getInstance().displayImage(list.get(0).getSmallPicUrl(), iv01, ImLoaderHelps.getOptions());

        AdvertFeatureDatas.tv02_1.setText(list.get(1).getAdvertTitle());
        AdvertFeatureDatas.tv02_2.setText(list.get(1).getLittleTitle());
        ImageLoader.getInstance().displayImage(list.get(1).getSmallPicUrl(), iv02, ImLoaderHelps.getOptions());

        AdvertFeatureDatas.tv03_1.setText(list.get(2).getAdvertTitle());
        AdvertFeatureDatas.tv03_2.setText(list.get(2).getLittleTitle());
        ImageLoader.getInstance().displayImage(list.get(2).getSmallPicUrl(), iv03, ImLoaderHelps.getOptions());

        AdvertFeatureDatas.tv04_1.setText(list.get(3).getAdvertTitle());
        AdvertFeatureDatas.tv04_2.setText(list.get(3).getLittleTitle());
        ImageLoader.getInstance().displayImage(list.get(3).getSmallPicUrl(), iv04, ImLoaderHelps.getOptions());

        AdvertFeatureDatas.tv05_1.setText(list.get(4).getAdvertTitle());
        AdvertFeatureDatas.tv05_2.setText(list.get(4).getLittleTitle());
        ImageLoader.getInstance().displayImage(list.get(4).getSmallPicUrl(), iv05, ImLoaderHelps.getOptions());
    }

    /**
     * Runs findViewById on the passed view for each of the fifteen slots and stores the result; an
     * id not present in v yields null.
     */
    public static void initview(View v){
        AdvertFeatureDatas.tv01_1 = (TextView) v.findViewById(R.id.shop_text01_1);
        AdvertFeatureDatas.tv01_2 = (TextView) v.findViewById(R.id.shop_text01_2);
        AdvertFeatureDatas.tv02_1 = (TextView) v.findViewById(R.id.shop_text02_1);
        AdvertFeatureDatas.tv02_2 = (TextView) v.findViewById(R.id.shop_text02_2);
        AdvertFeatureDatas.tv03_1 = (TextView) v.findViewById(R.id.shop_text03_1);
        AdvertFeatureDatas.tv03_2 = (TextView) v.findViewById(R.id.shop_text03_2);
        AdvertFeatureDatas.tv04_1 = (TextView) v.findViewById(R.id.shop_text04_1);
        AdvertFeatureDatas.tv04_2 = (TextView) v.findViewById(R.id.shop_text04_2);
        AdvertFeatureDatas.tv05_1 = (TextView) v.findViewById(R.id.shop_text05_1);
        AdvertFeatureDatas.tv05_2 = (TextView) v.findViewById(R.id.shop_text05_2);
        AdvertFeatureDatas.iv01 = (ImageView) v.findViewById(R.id.shop_image01);
        AdvertFeatureDatas.iv02 = (ImageView) v.findViewById(R.id.shop_image02);
        AdvertFeatureDatas.iv03 = (ImageView) v.findViewById(R.id.shop_image03);
        AdvertFeatureDatas.iv04 = (ImageView) v.findViewById(R.id.shop_image04);
        AdvertFeatureDatas.iv05 = (ImageView) v.findViewById(R.id.shop_image05);
    }
}
