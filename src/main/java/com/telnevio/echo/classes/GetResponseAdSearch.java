/*
 * Advanced search result split into artists and bands lists, both empty rather than null by
 * default.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class GetResponseAdSearch extends GetResponse {
    public ArrayList<User> artists = new ArrayList<>();
    public ArrayList<User> bands = new ArrayList<>();
}
