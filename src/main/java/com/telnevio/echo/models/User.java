/*
 * Mutable user profile mapped to JSON by Gson, with getters and setters for most fields. The
 * no-arg constructor gives strings empty values, counters zero and flags false (except
 * send_notification, which starts true), creates a new AccessToken, and leaves typology, roles and
 * the arrays null. getProfileSubtitle builds display text from the role checks, getTalentList and
 * getGenreList. The role checks turn a missing typology or artist type into false instead of
 * throwing. The add and remove methods for genres and instruments build a new array rather than
 * editing the current one.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;
import com.telnevio.echo.interfaces.IGenresTalent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class User implements IGenresTalent {
    private int id;
    private String username;
    private String email;
    private String firstname;
    private String lastname;
    private Boolean ask_new_password;
    private Boolean collaboration;
    private Boolean send_notification;
    private String push_token;
    private String ask_user_data;
    private String registration_step;
    private String city;
    /**
     * Starts as a new AccessToken, so a freshly built User returns a non-null token until a setter
     * or parsed data replaces it.
     */
    private AccessToken access_token;
    private String password;
    private String s3_image_url;
    private String s3_header_url;
    private int num_followed;
    private int num_following;
    private int num_fans;
    private int num_claps;
    private int num_shares;
    private int num_posts;
    private int num_comments;
    private int num_challenges;
    /**
     * Read and written through getNum_coins and setNum_coins; the field name itself is the JSON
     * key.
     */
    private int num_coin;
    /**
     * Read and written through getNum_diamonds and setNum_diamonds.
     */
    private int num_point;
    /**
     * Distinct from num_coin. It is read only through getCoin and has no setter.
     */
    private int coin;
    /**
     * Read-only from outside: getTot_point exists but no setter does.
     */
    private int tot_point;
    // Also read from the "donation" keys
    @SerializedName(value = "resonance", alternate = {"donation"})
    private int resonance;
    /**
     * Like resonance, either key is accepted on input, and Gson writes the first name on output.
     */
    @SerializedName(value = "resonance_daily", alternate = {"donation_daily"})
    private int resonance_daily;
    @SerializedName(value = "resonance_weekly", alternate = {"donation_weekly"})
    private int resonance_weekly;
    private String bio;
    private Typology typology;
    private ArtistType artist_type;
    private SpectatorRole spectator_role;
    private Instrument[] instruments;
    private Genre[] genres;
    private Video[] videos;
    private Favourite[] favourites;
    private Followed[] followed;
    /**
     * Local image paths, kept apart from the s3_* URL fields.
     */
    private String pathHeaderImage;
    private String pathProfileImage;
    /**
     * Changed by both setFollowed(Boolean) and setIsFollowed; the other setFollowed overload
     * writes the followed array instead.
     */
    private Boolean isFollowed;


    /**
     * When Gson builds a User through this constructor, keys missing from the JSON keep these
     * defaults instead of becoming null or zero.
     */
    public User() {
        username = "";
        email = "";
        firstname = "";
        lastname = "";
        ask_new_password = false;
        collaboration = false;
        send_notification = true;
        push_token = "";
        ask_user_data = "";
        registration_step = "";
        typology = null;
        artist_type = null;
        spectator_role = null;
        instruments = null;
        genres = null;
        videos = null;
        favourites = null;
        followed = null;
        city = "";
        access_token = new AccessToken();
        password = "";
        s3_image_url = "";
        s3_header_url = "";
        num_followed = 0;
        num_following = 0;
        num_fans = 0;
        num_claps = 0;
        num_shares = 0;
        num_posts = 0;
        num_comments = 0;
        num_challenges = 0;
        num_coin = 0;
        num_point = 0;
        tot_point = 0;
        resonance = 0;
        resonance_daily = 0;
        resonance_weekly = 0;
        bio = "";
        pathHeaderImage = "";
        pathProfileImage = "";
        id = 0;
        isFollowed = false;
    }

    public Boolean getSend_notification() {
        return send_notification;
    }

    public void setSend_notification(Boolean send_notification) {
        this.send_notification = send_notification;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public Boolean getCollaboration() {
        return collaboration;
    }

    public void setCollaboration(Boolean collaboration) {
        this.collaboration = collaboration;
    }

    public void setFollowed(Boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Boolean getAsk_new_password() {
        return ask_new_password;
    }

    public void setAsk_new_password(Boolean ask_new_password) {
        this.ask_new_password = ask_new_password;
    }

    public String getAsk_user_data() {
        return ask_user_data;
    }

    public void setAsk_user_data(String ask_user_data) {
        this.ask_user_data = ask_user_data;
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

    /**
     * Joins genre names with ", " and then trims the last separator, so Rock and Jazz give "Rock,
     * Jazz" and an empty array gives "". genres must not be null here, because the loop reads it
     * directly.
     */
    public String getGenreList() {
        Genre[] genresU = this.getGenres();
        String genres = "";
        for (Genre genre : genresU)
            genres = genres.concat(genre.getName().concat(", "));
        // Every name adds a trailing ", ", so cutting two characters removes only the final
        // separator.
        if (genres.length() > 0)
            return genres.toString().substring(0, genres.length() - 2);
        return "";
    }

    public String getTalentList() {
        Instrument[] instrumentsU = this.getInstruments();
        String talents = "";
        // Same joining as getGenreList, over instrument names.
        // A user whose instruments are not loaded has none to list.
        if (instrumentsU != null)
            for (Instrument instrument : instrumentsU)
                talents = talents.concat(instrument.getName().concat(", "));
        // For example, Guitar and Voice give "Guitar, Voice".
        if (talents.length() > 0)
            return talents.substring(0, talents.length() - 2);
        return "";
    }

    /**
     * Chooses the prefix by role: a band shows its artist type name, any other artist shows its
     * talents, and a spectator with a role shows that role's name, each followed by " - " and the
     * genres. Anyone else gets only the genres. A soloist with Guitar and genre Rock gives "Guitar
     * - Rock". Because isBand returned true, artist_type is non-null when getName is called.
     */
    public String getProfileSubtitle() {
        if (isArtist()) {
            if (isBand())
                return getArtist_type().getName() + " - " + getGenreList();
            return getTalentList() + " - " + getGenreList();
        } else if (spectator_role != null)
            return spectator_role.getName() + " - " + getGenreList();
        else
            return getGenreList();
    }

    public void setGenres(Genre[] genres) {
        this.genres = genres;
    }

    public ArtistType getArtist_type() {
        return this.artist_type;
    }

    public void setArtist_type(ArtistType artist_type) {
        this.artist_type = artist_type;
    }

    public Typology getTypology() {
        return this.typology;
    }

    public void setTypology(Typology typology) {
        this.typology = typology;
    }

    public Object getSpectator_role() {
        return spectator_role;
    }

    public void setSpectator_role(SpectatorRole spectator_role) {
        this.spectator_role = spectator_role;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the same field as getFirstname.
     */
    public String getFirstame() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public AccessToken getAccess_token() {
        return access_token;
    }

    public void setAccess_token(AccessToken access_token) {
        this.access_token = access_token;
    }

    public String getRegistration_step() {
        return registration_step;
    }

    public void setRegistration_step(String registration_step) {
        this.registration_step = registration_step;
    }

    /**
     * Exact, case-sensitive match against "complete". Because equals is called on the step, a step
     * set to null throws here.
     */
    public boolean isRegistrationComplete() {
        return getRegistration_step().equals("complete");
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getS3_image_url() {
        return s3_image_url;
    }

    public void setS3_image_url(String s3_image_url) {
        this.s3_image_url = s3_image_url;
    }

    public String getS3_header_url() {
        return s3_header_url;
    }

    public void setS3_header_url(String s3_header_url) {
        this.s3_header_url = s3_header_url;
    }

    public int getNum_following() {
        return num_following;
    }

    public void setNum_following(int num_following) {
        this.num_following = num_following;
    }

    public int getNum_followed() {
        return num_followed;
    }

    public void setNum_followed(int num_followed) {
        this.num_followed = num_followed;
    }

    public int getNum_challenges() {
        return num_challenges;
    }

    public void setNum_challenges(int num_challenges) {
        this.num_challenges = num_challenges;
    }

    public int getNum_coins() {
        return num_coin;
    }

    public void setNum_coins(int num_coin) {
        this.num_coin = num_coin;
    }

    public int getNum_diamonds() {
        return num_point;
    }

    public void setNum_diamonds(int num_diamonds) {
        this.num_point = num_diamonds;
    }

    public int getTot_point() {
        return tot_point;
    }

    public int getNum_fans() {
        return num_fans;
    }

    public void setNum_fans(int num_fans) {
        this.num_fans = num_fans;
    }

    public int getNum_claps() {
        return num_claps;
    }

    public void setNum_claps(int num_claps) {
        this.num_claps = num_claps;
    }

    public int getNum_shares() {
        return num_shares;
    }

    public void setNum_shares(int num_shares) {
        this.num_shares = num_shares;
    }

    public int getNum_posts() {
        return num_posts;
    }

    public void setNum_posts(int num_posts) {
        this.num_posts = num_posts;
    }

    public int getNum_comments() {
        return num_comments;
    }

    public void setNum_comments(int num_comments) {
        this.num_comments = num_comments;
    }

    public int getResonance() {
        return resonance;
    }

    public void setResonance(int resonance) {
        this.resonance = resonance;
    }

    public int getResonance_daily() {
        return resonance_daily;
    }

    public void setResonance_daily(int resonance_daily) {
        this.resonance_daily = resonance_daily;
    }

    public int getResonance_weekly() {
        return resonance_weekly;
    }

    public void setResonance_weekly(int resonance_weekly) {
        this.resonance_weekly = resonance_weekly;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPathHeaderImage() {
        return pathHeaderImage;
    }

    public void setPathHeaderImage(String pathHeaderImage) {
        this.pathHeaderImage = pathHeaderImage;
    }

    public String getPathProfileImage() {
        return pathProfileImage;
    }

    public void setPathProfileImage(String pathProfileImage) {
        this.pathProfileImage = pathProfileImage;
    }

    public Video[] getVideos() {
        return videos;
    }

    public void setVideos(Video[] videos) {
        this.videos = videos;
    }

    public Favourite[] getFavourites() {
        return favourites;
    }

    public void setFavourites(Favourite[] favourites) {
        this.favourites = favourites;
    }

    public Followed[] getFollowed() {
        return followed;
    }

    /**
     * Same effect as setFollowed(Boolean).
     */
    public void setIsFollowed(Boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public Boolean getIsFollowed() {
        return isFollowed;
    }

    /**
     * This overload is chosen by parameter type and sets the followed array, not the isFollowed
     * flag.
     */
    public void setFollowed(Followed[] followed) {
        this.followed = followed;
    }

    /**
     * Any exception, such as a null typology or null code, yields false instead of propagating.
     * The code must equal "artist" exactly.
     */
    public boolean isArtist() {
        try {
            return getTypology().getCode().equals("artist");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as isArtist, checking for the code "spectator".
     */
    public boolean isSpectator() {
        try {
            return getTypology().getCode().equals("spectator");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as isArtist, applied to the artist type code "soloist".
     */
    public boolean isSoloist() {
        try {
            return getArtist_type().getCode().equals("soloist");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as isArtist, applied to the artist type code "band"; getProfileSubtitle relies
     * on it before reading the artist type name.
     */
    public boolean isBand() {
        try {
            return getArtist_type().getCode().equals("band");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the current array into a list, appends the genre only when contains finds no equal
     * element, and stores the result as a new array. A null array starts out empty, so adding to a
     * user with no genres gives a one-element array.
     */
    public void addGenre(Genre genre) {
        List<Genre> dest = new ArrayList<>();
        if (this.genres != null) {
            Collections.addAll(dest, this.genres);
        }

        if (!dest.contains(genre)) {
            dest.add(genre);
        }

        Genre[] destArray = dest.toArray(new Genre[dest.size()]);
        setGenres(destArray);
    }

    /**
     * Removes the first element equal to genre, if there is one. A null genres array becomes an
     * empty array after the call, even when nothing was removed.
     */
    public void removeGenre(Genre genre) {
        List<Genre> dest = new ArrayList<>();
        if (this.genres != null) {
            Collections.addAll(dest, this.genres);
        }

        dest.remove(genre);

        Genre[] destArray = dest.toArray(new Genre[dest.size()]);
        setGenres(destArray);
    }

    /**
     * Same copy, add-if-absent and replace steps as addGenre, applied to instruments.
     */
    public void addInstrument(Instrument instrument) {
        List<Instrument> dest = new ArrayList<>();
        if (this.instruments != null) {
            Collections.addAll(dest, this.instruments);
        }

        if (!dest.contains(instrument)) {
            dest.add(instrument);
        }

        Instrument[] destArray = dest.toArray(new Instrument[dest.size()]);
        setInstruments(destArray);
    }

    /**
     * Same steps as removeGenre, so a null instruments array ends as an empty array.
     */
    public void removeInstrument(Instrument instrument) {
        List<Instrument> dest = new ArrayList<>();
        if (this.instruments != null) {
            Collections.addAll(dest, this.instruments);
        }

        dest.remove(instrument);

        Instrument[] destArray = dest.toArray(new Instrument[dest.size()]);
        setInstruments(destArray);
    }

    public int getCoin() {
        return coin;
    }
}
