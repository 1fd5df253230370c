/*
 * Holds the bound withdrawal account as strings, set by setters and returned unchanged.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * The bound withdrawal account (userSdrInfo); code "00" bound, "01" none.
 */
public class UserSdrInfoEntity {

    /**
     * Compared as text; with "01" there is no bound account, so read the other fields only when it
     * is "00".
     */
    private String code;
    /**
     * The card number as text; MatchingHelps.checkBankCard is the app's check for it, accepting 16
     * to 19 digits.
     */
    private String number;
    private String realName;
    private String bankName;
    private String fenHangName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getFenHangName() {
        return fenHangName;
    }

    public void setFenHangName(String fenHangName) {
        this.fenHangName = fenHangName;
    }
}
