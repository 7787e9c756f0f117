/*
 * Holds the app configuration as mapped from JSON. It contains typologies, artist types, spectator
 * roles, instruments, genres, variables, parameters and a maximum withdrawal value. Each lookup
 * scans one array in order and returns the first entry whose id, code or name matches, or null
 * when none does. The arrays start null, so a lookup needs its array to have been filled. A
 * for-each over a null array throws NullPointerException.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;

/******* object musics ****
 * {
 * "typologies": [{
 * "id": 8,
 * "code": "ART",
 * "name": "Artist"
 * }, {
 * "id": 9,
 * "code": "BND",
 * "name": "Band"
 * }],
 * "genres": [{
 * "id": 10000,
 * "code": "Arabic",
 * "name": "Arabic"
 * }, {
 * "id": 10001,
 * "code": "Classical",
 * "name": "Classical"
 * }, {
 * "id": 10002,
 * "code": "Dancehall",
 * "name": "Dancehall"
 * }],
 * "artist_types": [{
 * "id": 8,
 * "code": "SLG",
 "name": "Singer"
 * }, {
 * "id": 9,
 * "code": "DNCR",
 "name": "Dancer"
 * }],
 "instruments": [{"id": 12011, "code": "Piano/Composer", "name": "Piano/Composer"}],
 * "spectator_roles": [{"id": 14, "code": "SPCT", "name": "Spectator"}],
 * "variables": [{
 * "id": 14,
 * "code": "MINAGE",
 * "name": "minage",
 * "value": "13"
 * }, {
 * "id": 15,
 * "code": "EMATCH",
 * "name": "ematch",
 * "value": "0"
 * }],
 * "parameters": [{
 * "id": 14,
 * "code": "MINAGE",
 * "name": "minage",
 * "value": []
 * }, {
 * "id": 15,
 * "code": "EMATCH",
 * "name": "ematch",
 * "value": []
 * }]
 * }
 * ***************
 */

public class Config {

    /**
     * Maps the JSON key max_withdrawal; the value is kept as text.
     */
    @SerializedName("max_withdrawal")
    private String maxWithdrawal;
    private Typology[] typologies = null;
    private ArtistType[] artist_types = null;
    private SpectatorRole[] spectator_roles = null;
    private Instrument[] instruments = null;
    private Genre[] genres = null;
    private Variable[] variables = null;
    private Variable[] parameters = null;

    public Typology[] getTypologies() {
        return typologies;
    }

    public void setTypologies(Typology[] typologies) {
        this.typologies = typologies;
    }

    public ArtistType[] getArtist_types() {
        return artist_types;
    }

    public void setArtist_types(ArtistType[] artist_types) {
        this.artist_types = artist_types;
    }

    public SpectatorRole[] getSpectator_roles() {
        return spectator_roles;
    }

    public void setSpectator_roles(SpectatorRole[] spectator_roles) {
        this.spectator_roles = spectator_roles;
    }

    public Instrument[] getInstruments() {
        return instruments;
    }

    public void setInstruments(Instrument[] instruments) {
        this.instruments = instruments;
    }

    public Genre[] getGenres() {
        return genres;
    }

    public void setGenres(Genre[] genres) {
        this.genres = genres;
    }

    public Variable[] getVariables() {
        return variables;
    }

    public void setVariables(Variable[] variables) {
        this.variables = variables;
    }

    public Variable[] getParameters() {
        return parameters;
    }

    public void setParameters(Variable[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns an empty string when the key was absent.
     */
    public String getMaxWithdrawal() {
        if (maxWithdrawal == null)
            return "";

        return maxWithdrawal;
    }

    /**
     * For example, getGenreById(10001) walks the genres until an id equals 10001. If two entries
     * share an id, the earlier one wins.
     */
    public Genre getGenreById(int id) {
        for (Genre g:getGenres()) {
            if (g.getId() == id)
                return g;
        }
        return null;
    }

    public Instrument getInstrumentById(int id) {
        for (Instrument i : getInstruments()) {
            if (i.getId() == id)
                return i;
        }
        return null;
    }

    /**
     * Codes are compared with equals, so matching is exact and case-sensitive.
     */
    public Typology getTypologyByCode(String code) {
        for (Typology t : getTypologies()) {
            if (t.getCode().equals(code))
                return t;
        }
        return null;
    }

    public ArtistType getArtistTypeByCode(String code) {
        for (ArtistType a : getArtist_types()) {
            if (a.getCode().equals(code))
                return a;
        }
        return null;
    }

    public SpectatorRole getSpectatorRoleByCode(String code) {
        for (SpectatorRole s : getSpectator_roles()) {
            if (s.getCode().equals(code))
                return s;
        }
        return null;
    }

    /**
     * Searches only variables. Parameters are a separate array, so the same code may appear in
     * both and return different objects.
     */
    public Variable getVariableByCode(String code) {
        for (Variable v : getVariables()) {
            if (v.getCode().equals(code))
                return v;
        }
        return null;
    }

    /**
     * Like getVariableByCode but over the parameters array.
     */
    public Variable getParameterByCode(String code) {
        for (Variable v : getParameters()) {
            if (v.getCode().equals(code))
                return v;
        }
        return null;
    }

    /**
     * Matches on name rather than code. In the sample data a variable has the code "MINAGE" and
     * the name "minage", which are two separate lookups.
     */
    public Variable getVariableByName(String name) {
        for (Variable v : getVariables()) {
            if (v.getName().equals(name))
                return v;
        }
        return null;
    }

    /**
     * Like getVariableByName but over the parameters array.
     */
    public Variable getParameterByName(String name) {
        for (Variable v : getParameters()) {
            if (v.getName().equals(name))
                return v;
        }
        return null;
    }
}
