/*
 * Response type holding a public list of User fans, empty by default.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

import java.util.ArrayList;

public class GetResponseFan extends GetResponse{
    public ArrayList<User> fans = new ArrayList<>();
}
