/*
 * Read-only holder of one withdrawal option; being Serializable, it can travel through Java
 * serialization whole, with its id, name and points cost.
 */
package com.telnevio.echo.models;

import java.io.Serializable;

/**
 * One withdrawal option: a name and its cost in points.
 */
public class Withdrawal implements Serializable {

    private int id;
    private String name;
    private int value;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
