/*
 * Links an advert id to a picture URL, both held as strings with plain getters and setters and no
 * checks.
 */
package cn.torbedor.spb.gzyd.entity;

public class PictureListEntity {

    private String advertId;
    private String pictureUrl;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
