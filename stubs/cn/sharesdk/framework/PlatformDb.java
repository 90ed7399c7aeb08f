// Stand-in for ShareSDK's PlatformDb (not served): the account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {
    private String token;
    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;

    public PlatformDb() {
    }

    /**
     * A test's account for a platform; gender "f" or "m".
     */
    public PlatformDb(String token, String userId, String userName, String userIcon, String userGender) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
