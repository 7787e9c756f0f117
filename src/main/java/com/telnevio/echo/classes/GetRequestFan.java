/*
 * Paged request for one user id, using limit and offset.
 */
package com.telnevio.echo.classes;

public class GetRequestFan extends GetRequest {

    public int idUser = 0;
    public int limit = 0;
    public int offset = 0;
}
