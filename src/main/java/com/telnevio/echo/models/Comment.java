/*
 * Mutable holder for one comment: the author as a full User, the text, and the date kept as a
 * string that is not parsed here.
 */
package com.telnevio.echo.models;

/**
 * One comment on a video, with its author.
 */
public class Comment {

    private User user;
    private String message;
    private String date;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
