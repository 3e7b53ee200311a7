/*
 * Signed-in user as loginByCIA returns it. Its id fills the userId path segment of the per-user
 * calls, and sessionToken is sent in the X-Session-Token header wherever a call declares that
 * header. Tests keep it with UserHelper.saveCurrentUser.
 */
package cn.pelravo.miaozhua.model;

public class User {
    private Integer id;
    private String sessionToken;
    private String username;
    private String mobilePhoneNumber;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
