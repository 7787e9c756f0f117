/*
 * Read-only holder of one configuration entry: a code, a display name and a string value, each
 * read through a getter.
 */
package com.telnevio.echo.models;

/**
 * One entry of the configs' variables or parameters.
 */
public class Variable {

    private int id;
    private String code;
    private String name;
    private String value;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
