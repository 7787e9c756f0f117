/*
 * Both fields have getters only, so the values come from the parsed reply and stay as read.
 */
package com.telnevio.echo.models;

/**
 * OAuth token body as the server sends it; Gson fills it from the whole reply. The token string
 * starts "" so callers can test its length before any login.
 */
public class AccessToken {

    private String access_token = "";
    private String token_type = "";

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
