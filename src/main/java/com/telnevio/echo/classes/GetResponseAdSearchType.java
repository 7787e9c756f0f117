/*
 * Typed search result: a type string and a user list that starts empty.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class GetResponseAdSearchType extends GetResponse {

    public String type = "";
    public ArrayList<User> users = new ArrayList<>();
}
