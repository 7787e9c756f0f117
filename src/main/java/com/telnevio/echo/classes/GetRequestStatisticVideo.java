/*
 * Base for per-video actions: a video id and a user id, both zero by default.
 */
package com.telnevio.echo.classes;

public class GetRequestStatisticVideo extends GetRequest {

    public int idVideo = 0;
    public int idUser = 0;
}
