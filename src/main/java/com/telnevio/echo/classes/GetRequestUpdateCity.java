/*
 * City update request: a user id and the new city text.
 */
package com.telnevio.echo.classes;

public class GetRequestUpdateCity extends GetRequest {

    public int idUser = 0;
    public String city = "";
}
