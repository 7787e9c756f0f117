/*
 * Paged request for one video id, with offset and limit defaulting to zero.
 */
package com.telnevio.echo.classes;

public class GetRequestClapUserVideo extends GetRequest {

    public int idVideo = 0;
    public int offset = 0;
    public int limit = 0;
}
