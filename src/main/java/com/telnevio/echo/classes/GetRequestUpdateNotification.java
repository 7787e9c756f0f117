/*
 * Notification setting update: a user id, an int setting and a device token.
 */
package com.telnevio.echo.classes;

public class GetRequestUpdateNotification extends GetRequest {

    public int idUser = 0;
    public int notification = 0;
    public String tokenDevice = "";
}
