/*
 * Pairs a refresh time string with a list of CouponEntity details. Both stay null until their
 * setters run, and the getter returns the stored list, not a copy.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class CouponDetailsEntity  {
    private String refreshTime;

    private ArrayList<CouponEntity> detailList;

    public ArrayList<CouponEntity> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<CouponEntity> detailList) {
        this.detailList = detailList;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }
}
