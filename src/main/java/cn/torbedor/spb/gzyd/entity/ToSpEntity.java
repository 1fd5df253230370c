/*
 * Row type for the xUtils table ToSpEntity, holding only a screen URL; it is also the element type
 * of the scapes list in ScapeScreenEntity.
 */
package cn.torbedor.spb.gzyd.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ToSpEntity")
public class ToSpEntity {
    /**
     * Primary key column without accessors, reached only through the database mapping.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "screenUrl")
    private String screenUrl;

    public String getScreenUrl() {
        return screenUrl;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }
}
