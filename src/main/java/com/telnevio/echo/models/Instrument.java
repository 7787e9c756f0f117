/*
 * Exposes one instrument to button lists through IButtonListable; equality and hashing both use
 * only the id, so code and name play no part in contains or set lookups.
 */
package com.telnevio.echo.models;

import com.telnevio.echo.interfaces.IButtonListable;

/**
 * Lookup entry from the configs. Two instances are equal when their ids match, so the config's
 * copy and the user's copy count as the same entry.
 */
public class Instrument implements IButtonListable {

    private int id;
    private String code;
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Instrument))
            return false;
        return id == ((Instrument) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals: two instruments with the same id also hash alike.
        return id;
    }
}
