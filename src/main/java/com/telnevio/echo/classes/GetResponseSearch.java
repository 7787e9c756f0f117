/*
 * Search result holding three public lists, videos, artists and bands, each of which starts empty.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;
import com.telnevio.echo.models.Video;

import java.util.ArrayList;

public class GetResponseSearch extends GetResponse{
    public ArrayList<Video> videos = new ArrayList<>();
    public ArrayList<User> artists = new ArrayList<>();
    public ArrayList<User> bands = new ArrayList<>();
}
