/*
 * Request holding the limit and offset for a challenges call, fixed by the constructor and read
 * back only through the getters.
 */
package com.telnevio.echo.classes;

public class GetRequestChallenges extends GetRequest {
    private int limit;
    private int offset;

    /**
     * Both values are fixed here, and there are no setters.
     */
    public GetRequestChallenges(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
