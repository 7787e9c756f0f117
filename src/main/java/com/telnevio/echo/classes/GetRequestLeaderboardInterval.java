/*
 * Request for one page of a single leaderboard interval, built empty and filled through the
 * setters.
 */
package com.telnevio.echo.classes;

/**
 * interval is one of "daily", "weekly" or "total"; it starts empty, and limit and offset start
 * at 0.
 */
public class GetRequestLeaderboardInterval extends GetRequest {
    /**
     * Starting as "" rather than null means getInterval returns null only if setInterval was given
     * null.
     */
    private String interval = "";
    private int limit = 0;
    private int offset = 0;

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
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
