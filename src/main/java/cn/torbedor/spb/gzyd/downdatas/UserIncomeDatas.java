/*
 * Shows a user's income figures in five text views of a money panel, using only the first entry of
 * the list. Four amounts go through split, which puts a decimal point before the last two digits,
 * while the gold count is shown as given. A null field leaves its view unchanged.
 */
package cn.torbedor.spb.gzyd.downdatas;

import android.view.View;
import android.widget.TextView;

import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.UserIncomeEntity;

import java.util.List;

public class UserIncomeDatas {
    public TextView text01;
    public TextView text02;
    public TextView text03;
    public TextView text04;
    public TextView text05;


    /**
     * lists must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
     */
    public void getuserdatas(List<UserIncomeEntity> lists, View view) {
        initview(view);
        if (lists.get(0).getTodayProfit() != null) split(lists.get(0).getTodayProfit(),text01);
        if (lists.get(0).getWeekProfit() != null) split(lists.get(0).getWeekProfit(),text02);
        if (lists.get(0).getTotalProfit() != null) split(lists.get(0).getTotalProfit(),text03);
        if (lists.get(0).getNowGold() != null) text04.setText(lists.get(0).getNowGold());
        if (lists.get(0).getNowMoney() != null) split(lists.get(0).getNowMoney(),text05);
    }

    private void initview(View v) {

        text01 = (TextView) v.findViewById(R.id.money_text01_1);
        text02 = (TextView) v.findViewById(R.id.money_text01_2);
        text03 = (TextView) v.findViewById(R.id.money_text01_3);
        text04 = (TextView) v.findViewById(R.id.money_text01_4);
        text05 = (TextView) v.findViewById(R.id.money_text01_4_2);

    }

    // Formats an amount in cents as a decimal string with two fraction digits
    public void split(String str ,TextView text){
        // Short inputs are zero-padded: "" gives "0.00", "5" gives "0.05" and "42" gives "0.42".
        if(str.length()==0){
            text.setText("0.00");
        }else if(str.length()==1){
            text.setText("0.0"+str);
        }else if(str.length()==2){
            text.setText("0."+str);
        }else {
            // Longer inputs split before the last two characters, so "12345" gives "123" and "45",
            // shown as "123.45".
            String str0 = new String(str.toCharArray(), str.length()-2, 2);
            String str1 = new String(str.toCharArray(), 0, str.length()-2);
            text.setText(str1+"."+str0);
        }
    }

}
