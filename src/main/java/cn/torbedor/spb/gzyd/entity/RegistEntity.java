/*
 * Holds the login or registration reply as strings, written by setters and read back unchanged.
 */
package cn.torbedor.spb.gzyd.entity;

/**
 * The session that loginAuto, loginManual and registManual return. userType "1" is registered, "0" a guest.
 */
public class RegistEntity {

    private String userId;
    /**
     * userToken is stored as received; this class neither checks nor refreshes it.
     */
    private String userToken;
    /**
     * Compared as text against "1" and "0"; any other value, null included, matches neither case.
     */
    private String userType;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
