/*
 * A competition video entry as mapped from JSON: an id, a title, a cover URL, the elapsed time,
 * the clap count and its user. The name, elapsed-time and clap getters return an empty string for
 * null. The cover URL and the user are returned as they are and may be null.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;

public class CompetitionVideo {

    int id;
    String name;
    @SerializedName("s3_image_url")
    String coverUrl;
    @SerializedName("elapsed_time")
    String elapsedTime;
    /**
     * The clap count is kept as text, so it is not parsed or checked as a number.
     */
    @SerializedName("num_clap")
    String numClap;
    ShortUser user;

    public int getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getName() {
        if (name == null)
            return "";

        return name;
    }

    public String getElapsedTime() {
        if (elapsedTime == null)
            return "";

        return elapsedTime;
    }

    public String getNumClap() {
        if (numClap == null)
            return "";

        return numClap;
    }

    public ShortUser getUser() {
        return user;
    }
}
