package cn.torbedor.spb.gzyd.entity;

/**
 * One goods banner (shangpinMarqueeList).
 */
public class SMarqueesEntity {

    private String id;
    private String title;
    private String smallPicUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }
}
