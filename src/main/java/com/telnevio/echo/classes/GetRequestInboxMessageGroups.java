/*
 * Request for one page of a user's inbox message groups; user, limit and offset are set once by
 * the constructor and only read afterwards, so each new page needs a new instance.
 */
package com.telnevio.echo.classes;

public class GetRequestInboxMessageGroups extends GetRequest {
    private int user_id;
    private int limit;
    private int offset;

    /**
     * All values are fixed here. limit precedes offset, and swapping them still compiles because
     * both are int.
     */
    public GetRequestInboxMessageGroups(int user_id, int limit, int offset) {
        this.user_id = user_id;
        this.limit = limit;
        this.offset = offset;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
