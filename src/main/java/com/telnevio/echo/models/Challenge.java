/*
 * A challenge as mapped from JSON by Gson, using @SerializedName where the JSON keys differ from
 * the field names. Most getters turn null into a safe default: an empty string, a new empty list,
 * black, or the NONE status. getFirstPosition and getCoverImage return their fields unchanged and
 * may return null.
 */
package com.telnevio.echo.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Challenge implements Serializable {

    int id;
    String status;
    @SerializedName("first_position")
    ShortUser firstPosition;
    ArrayList<ShortUser> users;
    @SerializedName("num_videos")
    int numVideos;
    @SerializedName("days_left")
    String daysLeft;
    String label_color;
    String name;
    @SerializedName("sponsor_name")
    String sponsorName;
    @SerializedName("sponsor_url")
    String sponsorUrl;
    @SerializedName("s3_image_url")
    String coverImage;
    String description;
    String rules;
    String prizes;

    public Challenge() { }
    public Challenge(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * A null status maps to NONE and exactly "active" maps to ACTIVE. Any other value, including
     * "Active", maps to PAST.
     */
    public ChallengeStatus getStatus() {
        if (status == null)
            return ChallengeStatus.NONE;
        if (status.equals("active"))
            return ChallengeStatus.ACTIVE;
        return ChallengeStatus.PAST;
    }

    public ShortUser getFirstPosition() {
        return firstPosition;
    }

    public ArrayList<ShortUser> getUsers() {
        // The empty list is new on each call and is not stored, so anything added to it is lost.
        if (users == null)
            return new ArrayList<>();
        return users;
    }

    /**
     * Counts the videos beyond the users listed. With 10 videos and 3 users it returns 7. Zero
     * videos returns 0 straight away. No lower bound is applied, so 2 videos with 5 users gives
     * -3.
     */
    public int getUsersCountExceptVisibleOnes() {
        if (numVideos == 0)
            return numVideos;

        int visibleUsers = 0;
        if (users != null)
            visibleUsers = users.size();
        return numVideos - visibleUsers;
    }

    public String getDaysLeft() {
        if (daysLeft == null)
            return "";

        return daysLeft;
    }

    /**
     * Null or empty gives black. Any other text goes to Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot read.
     */
    public int getLabelColor() {
        if (label_color == null || label_color.length() == 0)
            return Color.BLACK;
        else
            return Color.parseColor(label_color);
    }

    public String getName() {
        if (name == null)
            return "";

        return name;
    }

    public String getSponsorName() {
        if (sponsorName == null)
            return "";

        return sponsorName;
    }

    public String getSponsorUrl() {
        if (sponsorUrl == null)
            return "";

        return sponsorUrl;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        if (description == null)
            return "";

        return description;
    }

    public String getRules() {
        if (rules == null)
            return "";

        return rules;
    }

    public String getPrizes() {
        if (prizes == null)
            return "";

        return prizes;
    }

    public enum ChallengeStatus {
        PAST, ACTIVE, NONE
    }
}
