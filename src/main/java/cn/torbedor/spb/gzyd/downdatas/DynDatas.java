/*
 * Turns the income list of a DynamicEntity into a list of strings. It removes the brackets from
 * its toString text and splits the result on commas.
 */
package cn.torbedor.spb.gzyd.downdatas;

import cn.torbedor.spb.gzyd.entity.DynamicEntity;

import java.util.ArrayList;
import java.util.List;

public class DynDatas {
    /**
     * For example, "[12,34]" becomes "12,34" and then ["12", "34"]. Split with -1 keeps empty
     * pieces, so "[]" yields one empty string, and spaces after commas stay on the pieces.
     */
    public static List<String> splitdatas(DynamicEntity dynentity){
        String str = dynentity.getIncomeList().toString();
        String income = str .replaceAll("\\[([^\\]]*)\\]", "$1");
        String[] incomedata = income.split(",", -1);
        List<String > listlock = new ArrayList<String>();
        for (int i=0;i<incomedata.length;i++){
            listlock.add(incomedata[i]);
        }
        return listlock;
    }
}
