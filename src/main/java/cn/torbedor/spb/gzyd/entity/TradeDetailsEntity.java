/*
 * Pairs a refresh time string with a detailList of TradeEntity, the same shape as
 * CouponDetailsEntity; the getter returns the stored list, which is null until set.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class TradeDetailsEntity  {

    private String refreshTime;

    private ArrayList<TradeEntity> detailList;

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public ArrayList<TradeEntity> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<TradeEntity> detailList) {
        this.detailList = detailList;
    }
}
