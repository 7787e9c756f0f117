/*
 * Response for a feed page; callers can loop over getFeedList without a null check unless
 * setFeedList was given null.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Feed;

import java.util.ArrayList;

/**
 * Response carrying feed items; the list starts empty rather than null.
 */
public class GetResponseFeed extends GetResponse {
    private ArrayList<Feed> feedList = new ArrayList<>();

    public ArrayList<Feed> getFeedList() {
        return feedList;
    }

    public void setFeedList(ArrayList<Feed> feedList) {
        this.feedList = feedList;
    }
}
