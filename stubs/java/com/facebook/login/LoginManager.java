/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook sign-in cannot run on the JVM). A login
 * hands the app an access token at once, as Facebook would after the user agreed: the user id is
 * the system property facebook.userId (default 10001) and the token "fb-token-<user id>", which the
 * stub server resolves back to the user the way Facebook's Graph API would. Logging out clears the
 * current token and disables express login, as the SDK does.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private SharedPreferences preferences;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        preferences = activity.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);
        String userId = System.getProperty("facebook.userId", "10001");
        AccessToken token = new AccessToken("fb-token-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        if (preferences != null) {
            preferences.edit().putBoolean("express_login_allowed", false).apply();
        }
    }
}
