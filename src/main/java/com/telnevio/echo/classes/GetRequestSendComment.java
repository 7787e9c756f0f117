/*
 * Comment post request: a video id, a user id and the message text.
 */
package com.telnevio.echo.classes;

public class GetRequestSendComment extends GetRequest {

    public int idVideo = 0;
    public int idUser = 0;
    public String message = "";
}
