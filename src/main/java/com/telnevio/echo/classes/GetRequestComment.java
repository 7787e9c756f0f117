/*
 * Paged comment request for one video id, using limit and offset.
 */
package com.telnevio.echo.classes;

public class GetRequestComment extends GetRequest {

    public int idVideo = 0;
    public int limit = 0;
    public int offset = 0;
}
