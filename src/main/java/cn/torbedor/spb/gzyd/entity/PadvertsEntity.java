/*
 * Describes one entry of the padverts list in ParticularAdvertsEntity: a numeric id plus name,
 * phone number, description and address description strings.
 */
package cn.torbedor.spb.gzyd.entity;

public class PadvertsEntity {
    /**
     * The id is a boxed Long, so it is null when unset, and unboxing that null into a long throws
     * NullPointerException.
     */
    private Long padvertId;
    private String padvertName;
    private String phoneNum;
    private String padvertDesc;
    private String paddressDesc;

    public Long getPadvertId() {
        return padvertId;
    }

    public void setPadvertId(Long padvertId) {
        this.padvertId = padvertId;
    }

    public String getPadvertName() {
        return padvertName;
    }

    public void setPadvertName(String padvertName) {
        this.padvertName = padvertName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPadvertDesc() {
        return padvertDesc;
    }

    public void setPadvertDesc(String padvertDesc) {
        this.padvertDesc = padvertDesc;
    }

    public String getPaddressDesc() {
        return paddressDesc;
    }

    public void setPaddressDesc(String paddressDesc) {
        this.paddressDesc = paddressDesc;
    }
}
