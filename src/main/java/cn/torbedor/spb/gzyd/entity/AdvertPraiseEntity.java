/*
 * Holds an advert's click count and praise count as strings, with plain getters and setters;
 * neither value is parsed or checked here.
 */
package cn.torbedor.spb.gzyd.entity;

public class AdvertPraiseEntity {

    String clickCount;
    String praiseCount;

    public String getClickCount() {
        return clickCount;
    }

    public void setClickCount(String clickCount) {
        this.clickCount = clickCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
}
