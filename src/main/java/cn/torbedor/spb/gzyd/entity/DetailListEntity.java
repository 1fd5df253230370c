package cn.torbedor.spb.gzyd.entity;

/**
 * One income bar (incomeDetails); value must be numeric text.
 */
public class DetailListEntity {

    private String time;
    private String value;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
