/*
 * Holds one consumption record's source, time and value as strings, filled by setters and read
 * back unchanged.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * One consumption record (tradeDetails).
 */
public class TradeEntity {

    private String source;
    private String time;
    /**
     * value is text as sent; no unit or format is fixed here.
     */
    private String value;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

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
