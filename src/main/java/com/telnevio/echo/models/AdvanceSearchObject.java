/*
 * Holds advanced search criteria: a city, genres, instruments, a min and max range, a
 * collaboration flag, and lists of artist and band users. Genres and instruments live in
 * ArrayLists. The IGenresTalent methods add to or remove from these lists and return copies of
 * them as arrays, while getAdGenres and getAdInstruments return the lists themselves. Every field
 * starts non-null: an empty string, empty lists, zeros and false.
 */
package com.telnevio.echo.models;

import com.telnevio.echo.interfaces.IGenresTalent;

import java.util.ArrayList;

public class AdvanceSearchObject implements IGenresTalent{
    private String city = "";
    private ArrayList<Genre> genres = new ArrayList<Genre>();
    private ArrayList<Instrument> instruments = new ArrayList<Instrument>();
    /**
     * Both bounds start at 0 and are stored exactly as given by their setters.
     */
    private int rangeMin = 0;
    private int rangeMax = 0;
    private boolean collaboration = false;

    private ArrayList<User> artists = new ArrayList<User>();
    private ArrayList<User> bands = new ArrayList<User>();


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * custom genre objects if need
     * @return
     */
    public ArrayList<Genre> getAdGenres() {
        // Returns the live list, so changes a caller makes show up in getGenres and in addGenre's
        // duplicate check.
        return genres;
    }

    public void setAdGenres(ArrayList<Genre> genres) {
        this.genres = genres;
    }

    /**
     * custom instrument objects if need
     * @return
     */
    public ArrayList<Instrument> getAdInstruments() {
        // Returns the live list, so changes a caller makes show up in getInstruments and in
        // addInstrument's duplicate check.
        return instruments;
    }

    public void setAdInstruments(ArrayList<Instrument> instruments) {
        this.instruments = instruments;
    }

    public int getRangeMin() {
        return rangeMin;
    }

    public void setRangeMin(int rangeMin) {
        this.rangeMin = rangeMin;
    }

    public int getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(int rangeMax) {
        this.rangeMax = rangeMax;
    }

    public boolean isCollaboration() {
        return collaboration;
    }

    public void setCollaboration(boolean collaboration) {
        this.collaboration = collaboration;
    }


    @Override
    public void addGenre(Genre genre) {
        // Duplicates are judged by Genre.equals through contains, so adding an equal genre a
        // second time leaves a single entry.
        if (!genres.contains(genre))
            genres.add(genre);
    }

    @Override
    public void removeGenre(Genre genre) {
        // Removes the first equal element, and does nothing if none is found.
        genres.remove(genre);
    }

    @Override
    public void addInstrument(Instrument instrument) {
        // Uses the same equals-based duplicate check as addGenre, this time for instruments.
        if (!instruments.contains(instrument))
            instruments.add(instrument);
    }

    @Override
    public void removeInstrument(Instrument instrument) {
        instruments.remove(instrument);
    }

    @Override
    public void setInstruments(Instrument[] instruments) {

    }

    @Override
    public Instrument[] getInstruments() {
        // Copies the list into a new array of exactly its size. Later writes to that array do not
        // reach the list.
        return instruments.toArray(new Instrument[instruments.size()]);
    }

    @Override
    public void setGenres(Genre[] genres) {

    }

    @Override
    public Genre[] getGenres() {
        // Copies the list into a new array of exactly its size, so the caller cannot change the
        // stored genres through it.
        return genres.toArray(new Genre[genres.size()]);
    }

    public ArrayList<User> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<User> artists) {
        this.artists = artists;
    }

    public ArrayList<User> getBands() {
        return bands;
    }

    public void setBands(ArrayList<User> bands) {
        this.bands = bands;
    }
}
