/*
 * Request for one page of one user's videos; GetRequestUserFavourites reuses it unchanged for
 * favourites.
 */
package com.telnevio.echo.classes;

/**
 * Adds the user to the paging of GetRequestFeatured. user_id starts at 0.
 */
public class GetRequestUserVideos extends GetRequestFeatured {
    private int user_id = 0;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
