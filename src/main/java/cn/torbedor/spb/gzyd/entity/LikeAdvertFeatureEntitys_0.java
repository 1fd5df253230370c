/*
 * One advert entry for the like block: id, titles, small picture URL, price, and click and praise
 * counts, all as strings. UserLikeDatas fills one slot from each entry using smallPicUrl,
 * advertTitle, clickCount and praiseCount. It does not read advertId, littleTitle or productPrice.
 */
package cn.torbedor.spb.gzyd.entity;

public class LikeAdvertFeatureEntitys_0 {

    private String advertId;
    private String advertTitle;
    private String littleTitle;
    /**
     * Handed to ImageLoader as the image address for a slot picture.
     */
    private String smallPicUrl;
    private String productPrice;
    /**
     * clickCount and praiseCount go straight into TextView.setText, so the strings are shown
     * exactly as received.
     */
    private String clickCount;
    private String praiseCount;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }

    public String getLittleTitle() {
        return littleTitle;
    }

    public void setLittleTitle(String littleTitle) {
        this.littleTitle = littleTitle;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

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
