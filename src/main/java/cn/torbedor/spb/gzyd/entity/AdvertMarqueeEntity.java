package cn.torbedor.spb.gzyd.entity;

/**
 * One banner of the carousel (advertMarqueeList). The key bnnerUrl is spelled as the server sends it.
 */
public class AdvertMarqueeEntity {

    private String advertId;
    private String advertTitle;
    private String bnnerUrl;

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

    public String getBnnerUrl() {
        return bnnerUrl;
    }

    public void setBnnerUrl(String bnnerUrl) {
        this.bnnerUrl = bnnerUrl;
    }
}
