/*
 * Adds a package-visible device token to a user update. The token stays null unless the
 * two-argument constructor is used, and getDeviceToken returns it as stored.
 */
package com.telnevio.echo.classes;

public class GetRequestPutUserDeviceToken extends GetRequestPutUser {

    String deviceToken;

    public GetRequestPutUserDeviceToken() {}

    public GetRequestPutUserDeviceToken(int id) {
        super(id);
    }

    public GetRequestPutUserDeviceToken(int id, String deviceToken) {
        super(id);
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
