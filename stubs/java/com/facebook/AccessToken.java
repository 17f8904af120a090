// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in user. It also holds the
// user's name and business token, which the stand-in Graph API (GraphRequest) answers with.

package com.facebook;

public class AccessToken {

    private final String token;
    private final String userId;
    final String userName;
    final String businessToken;

    public AccessToken(String token, String userId, String userName, String businessToken) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.businessToken = businessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
