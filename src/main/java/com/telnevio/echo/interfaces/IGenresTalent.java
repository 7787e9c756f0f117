/*
 * Contract for objects holding chosen instruments and genres. It supports adding or removing
 * single items, replacing all of them from an array, and reading them back as arrays.
 */
package com.telnevio.echo.interfaces;

import com.telnevio.echo.models.Genre;
import com.telnevio.echo.models.Instrument;

public interface IGenresTalent {
    /*** Instruments ***/
    void addInstrument(Instrument instrument);
    void removeInstrument(Instrument instrument);
    void setInstruments(Instrument[] instruments);
    Instrument[] getInstruments();

    /*** Genres ***/
    void addGenre(Genre genre);
    void removeGenre(Genre genre);
    void setGenres(Genre[] genres);
    Genre[] getGenres();
}
