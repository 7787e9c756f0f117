/*
 * Mutable holder for one artist type; callers fill id, code and name through setters and read code
 * and name back.
 */
package com.telnevio.echo.models;

/**
 * Lookup entry from the configs: id, code and display name.
 */
public class ArtistType {

    private int id;
    private String code;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
