/*
 * Advanced search filters: a city, an int range, genre and instrument lists and a collaboration
 * flag. The lists start empty rather than null, and both range ends default to zero.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Genre;
import com.telnevio.echo.models.Instrument;

import java.util.ArrayList;

public class GetRequestAdSearch extends GetRequest {

    public String city = "";
    public int rangeMin = 0;
    public int rangeMax = 0;
    public ArrayList<Genre> genres = new ArrayList<>();
    public ArrayList<Instrument> instruments = new ArrayList<>();
    public boolean collaboration;
}
