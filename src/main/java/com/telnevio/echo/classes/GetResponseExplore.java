/*
 * Response type wrapping a single JSONObject through a getter and setter; the object stays null
 * until it is set.
 */
package com.telnevio.echo.classes;

import org.json.JSONObject;

public class GetResponseExplore extends GetResponse {
    private JSONObject exploreData;

    public JSONObject getExploreData() {
        return exploreData;
    }

    public void setExploreData(JSONObject exploreData) {
        this.exploreData = exploreData;
    }
}
