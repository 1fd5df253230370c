/*
 * Pairs a refresh time string with the padverts list of PadvertsEntity; the getter returns the
 * stored list itself, which is null until setPadverts runs.
 */
package cn.torbedor.spb.gzyd.entity;

import java.util.ArrayList;

public class ParticularAdvertsEntity {
    private String refreshTime;

    private ArrayList<PadvertsEntity> padverts;

    public ArrayList<PadvertsEntity> getPadverts() {
        return padverts;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setPadverts(ArrayList<PadvertsEntity> padverts) {
        this.padverts = padverts;
    }
}
