/*
 * Holds first name, email and city taken from a Facebook profile; every field stays null until
 * set, so readers must allow for a missing value.
 */
package com.telnevio.echo.models;

/**
 * Profile fields read from Facebook, used to prefill the confirm screen.
 */
public class FBUser {

    private String firstname;
    private String email;
    private String city;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
