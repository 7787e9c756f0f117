/*
 * Holds one private int id, with no accessors in this class.
 */
package com.telnevio.echo.models;

/**
 * One favourite of the user, by id only.
 */
public class Favourite {

    private int id;
}
