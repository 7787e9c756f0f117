/*
 * Base paging request for video lists; GetRequestGenre and GetRequestUserVideos extend it, so
 * limit and offset set here apply to them too.
 */
package com.telnevio.echo.classes;

/**
 * Paging for a video list. limit and offset start at 0 until set.
 */
public class GetRequestFeatured extends GetRequest {
    private int limit = 0;
    private int offset = 0;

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
