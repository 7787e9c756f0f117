/*
 * Response for a page of one genre's videos, kept as a JSON array rather than model objects.
 */
package com.telnevio.echo.classes;

import org.json.JSONArray;

/**
 * Holds the page of videos as the raw "data" array, null until set.
 */
public class GetResponseGenre extends GetResponse {
    private JSONArray data;

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
