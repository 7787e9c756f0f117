/*
 * Request for one page of a genre's videos, with limit and offset inherited from
 * GetRequestFeatured.
 */
package com.telnevio.echo.classes;

/**
 * Adds the genre to the paging of GetRequestFeatured. genre_id starts at 0.
 */
public class GetRequestGenre extends GetRequestFeatured {
    private int genre_id = 0;

    public int getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(int genre_id) {
        this.genre_id = genre_id;
    }
}
