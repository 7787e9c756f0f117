/*
 * Wraps a single int id, 0 until setId is called.
 */
package com.telnevio.echo.models;

/**
 * One followed user, by id only.
 */
public class Followed {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
