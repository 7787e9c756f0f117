/*
 * Contract for items that expose a display name and an integer id.
 */
package com.telnevio.echo.interfaces;

public interface IButtonListable {
    public String getName();

    public int getId();
}
