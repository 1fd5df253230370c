/*
 * Makes seven rows of a money panel open DetailsActivity, each passing its own integer TYPE extra.
 * getMainClick first looks up the rows into static fields, then gives money_ll1 to money_ll7 the
 * types 6 to 12 in that order, so money_ll3 sends 8.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.torbedor.spb.gzyd.activity.DetailsActivity;
import cn.torbedor.spb.gzyd.adwardlock.R;

public class MainMoneyClickData {

    private static LinearLayout money_ll1;
    private static LinearLayout money_ll2;
    private static LinearLayout money_ll3;
    private static LinearLayout money_ll4;
    private static LinearLayout money_ll5;
    private static LinearLayout money_ll6;
    private static LinearLayout money_ll7;
    /**
     * Each row's layout must exist in v, or setOnClickListener throws NullPointerException on the
     * null field.
     */
    public static void getMainClick(final Context context,View v){
        initview(v);
        initLister(context, money_ll1,6);
        initLister(context, money_ll2,7);
        initLister(context, money_ll3,8);
        initLister(context, money_ll4,9);
        initLister(context, money_ll5, 10);
        initLister(context, money_ll6, 11);
        initLister(context, money_ll7,12);

    }

    private static void initview(View v) {
        money_ll2 = (LinearLayout) v.findViewById(R.id.money_ll2);
        money_ll1 = (LinearLayout) v.findViewById(R.id.money_ll1);
        money_ll5 = (LinearLayout) v.findViewById(R.id.money_ll5);
        money_ll3 = (LinearLayout) v.findViewById(R.id.money_ll3);
        money_ll4 = (LinearLayout) v.findViewById(R.id.money_ll4);
        money_ll6 = (LinearLayout) v.findViewById(R.id.money_ll6);
        money_ll7 = (LinearLayout) v.findViewById(R.id.money_ll7);
    }

    /**
     * type is stored with putInt, so the receiver must read it with getInt, unlike the string TYPE
     * extras that ClickDatas sends to WebActivity.
     */
    private static void initLister(final Context context, LinearLayout lin,final int type) {
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DetailsActivity.class);
                Bundle b = new Bundle();
                b.putInt("TYPE",type);
                i.putExtras(b);
                context.startActivity(i);
            }
        });
    }

}
