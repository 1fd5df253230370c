/*
 * Holds the personalMessage profile as strings, filled by setters and returned unchanged; no field
 * is validated or formatted here.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * The personal profile (personalMessage).
 */
public class MessageEntity {

    /**
     * phoneNum is plain text; MatchingHelps.isMobileNo is the app's check for such numbers.
     */
    private String phoneNum;
    private String userName;
    private String nickName;
    /**
     * birthday and sex are kept as the server sends them, with no date parsing or code mapping in
     * this class.
     */
    private String birthday;
    private String sex;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
