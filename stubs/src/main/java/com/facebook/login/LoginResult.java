package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stands in for the Facebook Android SDK's com.facebook.login.LoginResult: the signed-in account's
 * access token (only the members the app calls).
 */
public class LoginResult {

    private final AccessToken accessToken;

    /**
     * The SDK's constructor also takes the granted and declined permissions.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
