/*
 * User update request keyed by an id, which is zero unless one is passed in.
 */
package com.telnevio.echo.classes;

public class GetRequestPutUser extends GetRequest {

    public int id;

    public GetRequestPutUser() {}

    public GetRequestPutUser(int id) {
        this.id = id;
    }
}
