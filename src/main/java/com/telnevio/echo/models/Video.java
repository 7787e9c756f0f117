/*
 * Video record that combines data from the server with upload state that stays on the device. The
 * server data covers the name, storage URLs, counters held as strings, genres, instruments, the
 * owning User and a VideoStatistic. The device state covers the picked-media Intents, local file
 * paths and flags for the resize and upload steps. The Intents are transient, which Gson and
 * similar serializers skip by default. Genre and instrument reads never return null, and the add
 * and remove methods replace those arrays instead of editing them.
 */
package com.telnevio.echo.models;

import android.content.Intent;
import android.graphics.Color;

import com.telnevio.echo.interfaces.IGenresTalent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Video implements IGenresTalent {
    /**
     * Stored as text but exposed as an int through getId and setId.
     */
    private String id;
    private String name;
    private String s3_image_url;
    private String s3_video_url;
    private String s3_preview_url;
    private String description;
    /**
     * The counters are held and returned as strings, not numbers.
     */
    private String num_clap;
    private String num_view;
    private String num_share;
    private String num_comment;
    private Instrument[] instruments;
    private Genre[] genres;
    private User user;
    private VideoStatistic statistic;
    private int duration;
    /**
     * Set separately from duration; nothing here derives one from the other.
     */
    private String duration_formatted;
    private String label_text;
    /**
     * Color text that getLabelColor parses.
     */
    private String label_color;

    /**
     * The result Intents of picking a video and a picture. They are transient, so they are left
     * out when the object is serialized.
     */
    private transient Intent data;
    private transient Intent pictureData;
    /**
     * Upload-step flags. Each has its own getter and setter, and no other method here changes
     * them.
     */
    private boolean startResize;
    private boolean startUpload;
    private boolean startUploadPreview;
    private boolean startUploadPicture;
    private boolean isProgressUpload;
    /**
     * Local file paths, starting empty. Only their setters change them.
     */
    private String realPath;
    private String videoRealPath;
    private String videoPreviewRealPath;

    /*----------------------------------------------------------------------------------------------
    Constructors
    */
    public Video() {
        // id starts null, so getId returns 0 until it is set. user and statistic start as new
        // objects, while duration, duration_formatted and the label fields keep Java defaults of 0
        // and null.
        id = null;
        name = "";
        s3_image_url = "";
        s3_video_url = "";
        s3_preview_url = "";
        description = "";
        num_clap = "";
        num_view = "";
        num_share = "";
        num_comment = "";
        instruments = null;
        genres = null;
        user = new User();
        statistic = new VideoStatistic();
        data = null;
        pictureData = null;
        startResize = false;
        startUpload = false;
        startUploadPreview = false;
        startUploadPicture = false;
        isProgressUpload = false;
        realPath = "";
        videoRealPath = "";
        videoPreviewRealPath = "";
    }

     /*
    Getters
    */

    public String getDuration_formatted() {
        return duration_formatted;
    }

    public void setDuration_formatted(String duration_formatted) {
        this.duration_formatted = duration_formatted;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoPreviewRealPath() {
        return videoPreviewRealPath;
    }

    public void setVideoPreviewRealPath(String videoPreviewRealPath) {
        this.videoPreviewRealPath = videoPreviewRealPath;
    }

    public String getVideoRealPath() {
        return videoRealPath;
    }

    public void setVideoRealPath(String videoRealPath) {
        this.videoRealPath = videoRealPath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public boolean isStartResize() {
        return startResize;
    }

    public void setStartResize(boolean startResize) {
        this.startResize = startResize;
    }

    public boolean isStartUploadPreview() {
        return startUploadPreview;
    }

    public void setStartUploadPreview(boolean startUploadPreview) {
        this.startUploadPreview = startUploadPreview;
    }

    public boolean isStartUploadPicture() {
        return startUploadPicture;
    }

    public void setStartUploadPicture(boolean startUploadPicture) {
        this.startUploadPicture = startUploadPicture;
    }

    public boolean isStartUpload() {
        return startUpload;
    }

    public void setStartUpload(boolean startUpload) {
        this.startUpload = startUpload;
    }

    public boolean isProgressUpload() {
        return isProgressUpload;
    }

    public void setProgressUpload(boolean startUploadProgress) {
        this.isProgressUpload = startUploadProgress;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public Intent getPictureData() {
        return pictureData;
    }

    public void setPictureData(Intent pictureData) {
        this.pictureData = pictureData;
    }

    /**
     * A null id gives 0; otherwise the text is parsed, so a non-numeric id throws
     * NumberFormatException. setId(42) stores "42" and getId then returns 42.
     */
    public int getId() {
        if (this.id == null) return 0;
        return Integer.parseInt(this.id);
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getS3_image_url() {
        return this.s3_image_url;
    }

    public void setS3_image_url(String s3_image_url) {
        this.s3_image_url = s3_image_url;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNum_clap() {
        return this.num_clap;
    }

    public void setNum_clap(String num_clap) {
        this.num_clap = num_clap;
    }

    public String getNum_view() {
        return this.num_view;
    }

    public void setNum_view(String num_view) {
        this.num_view = num_view;
    }

    public String getNum_share() {
        return this.num_share;
    }

    public void setNum_share(String num_share) {
        this.num_share = num_share;
    }

    public String getNum_comment() {
        return this.num_comment;
    }

    public void setNum_comment(String num_comment) {
        this.num_comment = num_comment;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public VideoStatistic getStatistic() {
        return statistic;
    }

    public void setStatistic(VideoStatistic statistic) {
        this.statistic = statistic;
    }

    public String getS3_video_url() {
        return s3_video_url;
    }

    public void setS3_video_url(String s3_video_url) {
        this.s3_video_url = s3_video_url;
    }

    public String getS3_preview_url() {
        return s3_preview_url;
    }

    public void setS3_preview_url(String s3_preview_url) {
        this.s3_preview_url = s3_preview_url;
    }

    /**
     * When nothing is set it returns a new empty array, so callers can loop without a null check;
     * the field itself stays null.
     */
    @Override
    public Instrument[] getInstruments() {
        if (instruments == null) {
            return new Instrument[0];
        }
        return instruments;
    }

    @Override
    public void setInstruments(Instrument[] instruments) {
        this.instruments = instruments;
    }

    /**
     * Same null handling as getInstruments: a new empty array is returned and the field stays
     * null.
     */
    @Override
    public Genre[] getGenres() {
        if (genres == null) {
            return new Genre[0];
        }
        return genres;
    }

    @Override
    public void setGenres(Genre[] genres) {
        this.genres = genres;
    }


    /**
     * Same copy, add-if-absent and replace steps as User.addGenre. It reads the field directly, so
     * a null array starts as an empty list.
     */
    @Override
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
     * Removes the first element equal to genre, if any, and always stores a new array, which may
     * be empty.
     */
    @Override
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
     * Add-if-absent for instruments; equality is decided by the list's contains.
     */
    @Override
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
     * Removes one matching instrument, if any, and stores the remaining ones as a new array.
     */
    @Override
    public void removeInstrument(Instrument instrument) {
        List<Instrument> dest = new ArrayList<>();
        if (this.instruments != null) {
            Collections.addAll(dest, this.instruments);
        }

        dest.remove(instrument);

        Instrument[] destArray = dest.toArray(new Instrument[dest.size()]);
        setInstruments(destArray);
    }

    /**
     * Returns an empty string when no label text was given.
     */
    public String getLabel_text() {
        if (label_text == null) return "";
        return label_text;
    }

    /**
     * Missing or empty text gives black. Otherwise Color.parseColor reads forms such as "#RRGGBB",
     * so "#FF0000" gives opaque red, and it throws IllegalArgumentException on text it cannot
     * parse.
     */
    public int getLabelColor() {
        if (label_color == null || label_color.length() == 0) return Color.BLACK;
        return Color.parseColor(label_color);
    }
}
