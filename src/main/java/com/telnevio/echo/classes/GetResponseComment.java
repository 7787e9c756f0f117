/*
 * Response type exposing a public list of Comment objects, empty by default.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Comment;

import java.util.ArrayList;

public class GetResponseComment extends GetResponse {
    public ArrayList<Comment> comments = new ArrayList<>();
}
