/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook sign-in cannot run on the JVM): the token
 * string and the Facebook user id, and the current token, whose changes every AccessTokenTracker
 * hears.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.notifyAll(old, accessToken);
    }
}
