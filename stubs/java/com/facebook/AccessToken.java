// Stand-in for the Facebook SDK's AccessToken: that of a signed-in user. It holds the user's id,
// name and business token, which the stand-in Graph API (GraphRequest) answers with.

package com.facebook;

public class AccessToken {

    private final String userId;
    final String userName;
    final String businessToken;

    public AccessToken(String userId, String userName, String businessToken) {
        this.userId = userId;
        this.userName = userName;
        this.businessToken = businessToken;
    }

    public String getUserId() {
        return userId;
    }
}
