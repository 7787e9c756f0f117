/*
 * Response for the leaderboard, kept as one JSON object; GetResponseLeaderboardInterval inherits
 * the same data field for a single interval.
 */
package com.telnevio.echo.classes;

import org.json.JSONObject;

/**
 * Holds the leaderboard as the raw "data" object, null until set.
 */
public class GetResponseLeaderboard extends GetResponse {
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
