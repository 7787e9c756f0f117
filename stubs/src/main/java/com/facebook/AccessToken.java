package com.facebook;

/**
 * Stands in for the Facebook Android SDK's com.facebook.AccessToken: the token of a signed-in
 * account (only the members the app calls).
 */
public class AccessToken {

    private final String token;

    /**
     * The SDK's constructor also requires the application and user ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
