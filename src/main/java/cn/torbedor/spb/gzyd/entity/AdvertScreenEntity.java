/*
 * Row type for the xUtils database table AdvertScreenEntity. It pairs an advert id and title with
 * a screen image URL and description text. Each field is mapped by its annotation to a column of
 * the same name.
 */
package cn.torbedor.spb.gzyd.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AdvertScreenEntity")
public class AdvertScreenEntity {

    /**
     * Primary key column; no getter or setter is declared for it, so only the database mapping
     * reaches it, by reflection.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "advertId")
    private String advertId;
    @Column(column = "advertTitle")
    private String advertTitle;
    @Column(column = "screenUrl")
    private String screenUrl;
    @Column(column = "descTxt")
    private String descTxt;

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

    public String getScreenUrl() {
        return screenUrl;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    public String getDescTxt() {
        return descTxt;
    }

    public void setDescTxt(String descTxt) {
        this.descTxt = descTxt;
    }
}
