package com.rensara.sdk.third.facebook;

/**
 * One Facebook friend parsed from a friends reply: id ("-1" marks a failed parse), nickname,
 * picture URL and whether the friend has the app installed.
 */
public class FriendsInfo {

    /**
     * All fields stay null or false until set. The class offers setters only.
     */
    private String fbId;
    private String fbNickName;
    private String pictureUrl;
    private boolean installApp;

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFbNickName(String fbNickName) {
        this.fbNickName = fbNickName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setInstallApp(boolean installApp) {
        this.installApp = installApp;
    }
}
