/*
 * Describes one coupon with its id, title, URL, coupon and trade values, valid and failure times,
 * and description. All are held as strings with plain accessors, and it is the element type of the
 * detail list in CouponDetailsEntity.
 */
package cn.torbedor.spb.gzyd.entity;

public class CouponEntity {
    private String couponId;
    private String title;
    private String url;
    /**
     * couponValue and tradeValue are both strings, so comparing or summing them means parsing them
     * first.
     */
    private String couponValue;
    private String tradeValue;
    /**
     * validTime and failureTime are stored as given; nothing here checks their format or that one
     * comes before the other.
     */
    private String validTime;
    private String failureTime;
    private String couponDesc;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public String getTradeValue() {
        return tradeValue;
    }

    public void setTradeValue(String tradeValue) {
        this.tradeValue = tradeValue;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }
}
