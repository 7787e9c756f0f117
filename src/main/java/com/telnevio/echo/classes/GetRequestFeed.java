/*
 * Request for one page of a user's feed, built empty and filled through the setters; any field
 * left unset stays 0 when the request is read.
 */
package com.telnevio.echo.classes;

/**
 * user_id, limit and offset all start at 0 until set.
 */
public class GetRequestFeed extends GetRequest {
    private int user_id = 0;
    private int limit = 0;
    private int offset = 0;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
