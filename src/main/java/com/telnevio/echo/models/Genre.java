/*
 * Exposes one genre to button lists through IButtonListable, plus an optional color string.
 */
package com.telnevio.echo.models;

import com.telnevio.echo.interfaces.IButtonListable;

/**
 * Lookup entry from the configs. Two instances are equal when their ids match, so the config's
 * copy and the user's copy count as the same entry.
 */
public class Genre implements IButtonListable {

    private int id;
    private String code;
    private String name;
    private String color = "";

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Never null: a missing color reads as "".
     */
    public String getColor() {
        // The initializer does not guard against a null written into the field later, so the check
        // is repeated here.
        if (color == null)
            return "";
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Genre))
            return false;
        return id == ((Genre) o).id;
    }

    @Override
    public int hashCode() {
        // Returns the id so that equal genres share a hash, which HashSet and HashMap lookups
        // need.
        return id;
    }
}
