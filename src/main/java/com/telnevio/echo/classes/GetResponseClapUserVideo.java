/*
 * Response type holding a public list of User entries, empty by default.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class GetResponseClapUserVideo extends GetResponse{
    public ArrayList<User> users = new ArrayList<>();
}
