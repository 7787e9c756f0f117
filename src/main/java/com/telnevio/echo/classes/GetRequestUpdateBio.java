/*
 * Bio update request: a user id and the new bio text.
 */
package com.telnevio.echo.classes;

public class GetRequestUpdateBio extends GetRequest {

    public int idUser = 0;
    public String bio = "";
}
