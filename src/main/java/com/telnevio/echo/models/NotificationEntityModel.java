/*
 * Read-only id and type pair, nested as the entity of a NotificationModel.
 */
package com.telnevio.echo.models;

public class NotificationEntityModel {
    int id;
    String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
