/*
 * Holds one question and its answer text.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;

/**
 * One question and its answer. The FAQ list sends the question as "name", which the withdrawal
 * instructions map through Gson as well.
 */
public class Faq {

    /**
     * Gson reads the question from either a "name" or a "title" key and writes it back under
     * "name".
     */
    @SerializedName(value = "name", alternate = {"title"})
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
