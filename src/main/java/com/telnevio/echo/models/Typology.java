/*
 * Read-only holder of one lookup entry; only its getters for code and name are public.
 */
package com.telnevio.echo.models;

/**
 * Lookup entry from the configs: id, code and display name.
 */
public class Typology {

    private int id;
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
