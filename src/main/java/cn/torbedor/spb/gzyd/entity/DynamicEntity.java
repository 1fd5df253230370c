package cn.torbedor.spb.gzyd.entity;

import java.util.List;

/**
 * The announcement lines (dynamicIncomes). incomeList must stay a List: DynDatas strips the
 * brackets of its toString() and splits on commas.
 */
public class DynamicEntity {

    private String refreshTime;
    private List<String> incomeList;

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public List<String> getIncomeList() {
        return incomeList;
    }

    public void setIncomeList(List<String> incomeList) {
        this.incomeList = incomeList;
    }
}
