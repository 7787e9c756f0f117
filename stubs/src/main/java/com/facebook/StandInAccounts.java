package com.facebook;

/**
 * Stand-in part of the Facebook Android SDK (no real counterpart): the one Facebook account that
 * the stand-in LoginManager signs in and that the stand-in Graph /me request answers. A run or a
 * test registers it; while none is registered, a login reports cancel.
 */
public class StandInAccounts {

    static String userId;
    static String accessToken;
    static String name;
    static String email;
    static String location;

    /**
     * Registers the account that the next logins sign in. email and location may be null; /me
     * then leaves that field out.
     */
    public static synchronized void register(String userId, String accessToken, String name, String email, String location) {
        StandInAccounts.userId = userId;
        StandInAccounts.accessToken = accessToken;
        StandInAccounts.name = name;
        StandInAccounts.email = email;
        StandInAccounts.location = location;
    }

    /**
     * The access token of the registered account, or null while none is registered.
     */
    public static synchronized String registeredToken() {
        return accessToken;
    }
}
