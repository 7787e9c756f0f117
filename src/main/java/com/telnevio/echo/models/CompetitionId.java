/*
 * Wraps a single int id with a getter and setter; it defaults to 0.
 */
package com.telnevio.echo.models;

/**
 * One competition the user takes part in, by id only.
 */
public class CompetitionId {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
