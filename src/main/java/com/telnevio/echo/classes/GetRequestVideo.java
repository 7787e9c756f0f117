/*
 * Request for one video by id, which defaults to zero.
 */
package com.telnevio.echo.classes;

public class GetRequestVideo extends GetRequest {

    public int idVideo = 0;
}
