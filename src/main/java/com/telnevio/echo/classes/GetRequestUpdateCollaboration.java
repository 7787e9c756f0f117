/*
 * Collaboration update for a user id; the setting is an int, not a boolean.
 */
package com.telnevio.echo.classes;

public class GetRequestUpdateCollaboration extends GetRequest {

    public int idUser = 0;
    public int collaboration = 0;
}
