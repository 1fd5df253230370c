/*
 * Wires click handlers onto the rows of two advert panels so that each tap opens WebActivity.
 * initview looks up all nine row layouts into static fields, and an entry point then attaches the
 * listeners. getclickdata and getclickdata_0 pass the tapped advert's fields, while getclickdata1
 * and getclickdata2 pass only a type marker. The advert is read from the list when a row is
 * tapped, not when its listener is set.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.activity.WebActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.AdvertFeatureEntitys;
import cn.torbedor.spb.gzyd.entity.LikeAdvertFeatureEntitys_0;

import java.util.List;

public class ClickDatas {
    /**
     * lin01 to lin05 are bound by the five-row methods and shop_lin to shop_lin3 by the four-row
     * methods; initview overwrites all nine on every call.
     */
    static LinearLayout lin01;
    static LinearLayout lin02;
    static LinearLayout lin03;
    static LinearLayout lin04;
    static LinearLayout lin05;
    static LinearLayout shop_lin;
    static LinearLayout shop_lin1;
    static LinearLayout shop_lin2;
    static LinearLayout shop_lin3;

    /**
     * Binds rows 01 to 05 to list positions 0 to 4. Only these five rows must exist in v; a
     * missing one is null and setOnClickListener throws NullPointerException on it.
     */
    public static void getclickdata(final String userId, final String version , final Context content, View v, final List<AdvertFeatureEntitys> list) {

        initview(content,v);
        getTZ(userId, lin01,version, content, list, 0);
        getTZ(userId, lin02,version, content, list, 1);
        getTZ(userId, lin03,version, content, list, 2);
        getTZ(userId, lin04,version, content, list, 3);
        getTZ(userId, lin05,version, content, list, 4);
    }

    /**
     * Same as getclickdata, but for the four rows shop_lin to shop_lin3, bound to list positions 0
     * to 3 of the liked-advert entities.
     */
    public static void getclickdata_0(final String userId, final String version, final Context content, View v, final List<LikeAdvertFeatureEntitys_0> list) {

        initview(content,v);
        getTZ0(userId, shop_lin,version, content, list, 0);
        getTZ0(userId, shop_lin1,version, content, list, 1);
        getTZ0(userId, shop_lin2,version, content, list, 2);
        getTZ0(userId, shop_lin3,version, content, list, 3);
    }
    /**
     * Makes rows 01 to 05 open WebActivity with TYPE "0" and no advert data.
     */
    public static void getclickdata1(final Context content, View v) {

        initview(content,v);
        getTZ1(lin01, content);
        getTZ1(lin02, content);
        getTZ1(lin03, content);
        getTZ1(lin04, content);
        getTZ1(lin05, content);
    }
    /**
     * Does the same as getclickdata1 for the four shop rows.
     */
    public static void getclickdata2(final Context content, View v) {

        initview(content,v);
        getTZ1(shop_lin, content);
        getTZ1(shop_lin1, content);
        getTZ1(shop_lin2, content);
        getTZ1(shop_lin3, content);
    }

    /**
     * Looks up all nine ids whatever panel v holds; ids not in v leave their field null, which
     * matters only for rows a caller goes on to bind.
     */
    public static void initview(Context content,View v) {
        lin01 = (LinearLayout) v.findViewById(R.id.shop_liner01);
        lin02 = (LinearLayout) v.findViewById(R.id.shop_linear02);
        lin03 = (LinearLayout) v.findViewById(R.id.shop_linear03);
        lin04 = (LinearLayout) v.findViewById(R.id.shop_linear04);
        lin05 = (LinearLayout) v.findViewById(R.id.shop_linear05);
        shop_lin = (LinearLayout)  v.findViewById(R.id.shop8_linear01);
        shop_lin1 = (LinearLayout) v.findViewById(R.id.shop8_linear01_1);
        shop_lin2 = (LinearLayout) v.findViewById(R.id.shop8_linear02_1);
        shop_lin3 = (LinearLayout) v.findViewById(R.id.shop8_linear02_2);
    }

    /**
     * TYPE "1" carries the advert fields and userId to WebActivity, with advertType fixed at "0".
     */
    public static void getTZ(final String userId, LinearLayout lin,final String version, final Context context, final List<AdvertFeatureEntitys> list1, final int position) {
        // The listener captures list1 and position, not the entity, so list1.get(position) runs on
        // each tap and sees later changes to the list; an index past its size throws at click
        // time.
        lin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                AdvertFeatureEntitys entitys = list1.get(position);
                Bundle b = new Bundle();
                b.putString("TYPE","1");
                b.putString("ss","1");
                b.putString("userId",userId);
                b.putString("advertId",entitys.getAdvertId());
                b.putString("advertTitle",entitys.getAdvertTitle());
                b.putString("advertType","0");
                b.putString("screenUrl",entitys.getSmallPicUrl());
                b.putString("version",version);
                intent.putExtras(b);
                // No FLAG_ACTIVITY_NEW_TASK is set, so context must be one that can start an
                // activity directly, in practice an Activity.
                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds the same extras as getTZ, in a different key order, from a
     * LikeAdvertFeatureEntitys_0, so the intent carries nothing that tells which panel was tapped.
     */
    public static void getTZ0(final String userId,LinearLayout lin, final String version, final Context context,final List<LikeAdvertFeatureEntitys_0> list1,final int position) {
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                LikeAdvertFeatureEntitys_0 entitys = list1.get(position);
                Bundle b = new Bundle();
                b.putString("TYPE","1");
                b.putString("ss","1");
                b.putString("userId",userId);
                b.putString("advertId",entitys.getAdvertId());
                b.putString("advertTitle",entitys.getAdvertTitle());
                b.putString("advertType","0");
                b.putString("version",version);
                b.putString("screenUrl",entitys.getSmallPicUrl());
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends only TYPE "0" and ss "1", with no userId, version or advert fields, so the intent
     * carries no advert data.
     */
    public static void getTZ1(LinearLayout lin, final Context context) {
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle b = new Bundle();
                b.putString("TYPE","0");
                b.putString("ss","1");
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Builds the same intent as getTZ1.
     */
    public static void getTZ2(LinearLayout lin, final Context context) {
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle b = new Bundle();
                b.putString("TYPE","0");
                b.putString("ss","1");
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
    }
}
