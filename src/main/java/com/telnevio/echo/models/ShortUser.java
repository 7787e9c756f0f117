/*
 * Compact Serializable user made of id, first name, image URL and description, with values set
 * only through the constructors. The no-arg constructor leaves id at 0 and every string null.
 * getFirstname turns null into an empty string, while getS3_image_url and getDescription can
 * return null.
 */
package com.telnevio.echo.models;

import java.io.Serializable;

public class ShortUser implements Serializable {

    private int id;
    private String s3_image_url;
    private String firstname;
    private String description;

    // Constructors
    public ShortUser() {

    }

    /**
     * Only the id is set; the three strings stay null.
     */
    public ShortUser(int id) {
        this.id = id;
    }

    public ShortUser(int id, String firstname, String s3_image_url, String description) {
        this.id = id;
        this.firstname = firstname;
        this.s3_image_url = s3_image_url;
        this.description = description;
    }

    public int getId() {
        return this.id;
    }

    public String getS3_image_url() {
        return this.s3_image_url;
    }

    public String getFirstname() {
        if (this.firstname == null)
            return "";
        return this.firstname;
    }

    public String getDescription() {
        return this.description;
    }
}
