/*
 * Holds four flags for a video (clapped, favourite, reported and shared), each with a plain getter
 * and setter and nothing more. The constructor sets all four to false. Because the fields are
 * Boolean wrappers, a setter given null stores null, and unboxing that value later throws a
 * NullPointerException.
 */
package com.telnevio.echo.models;

public class VideoStatistic {
    private Boolean isClapped;
    private Boolean isFavourite;
    private Boolean isReported;
    private Boolean isShared;

    public VideoStatistic() {
        isClapped = false;
        isFavourite = false;
        isReported = false;
        isShared = false;
    }

    public Boolean getClapped() {
        return this.isClapped;
    }

    public void setClapped(Boolean clapped) {
        this.isClapped = clapped;
    }

    public Boolean getFavourite() {
        return this.isFavourite;
    }

    public void setFavourite(Boolean favourite) {
        this.isFavourite = favourite;
    }

    public Boolean getReported() {
        return this.isReported;
    }

    public void setReported(Boolean reported) {
        this.isReported = reported;
    }

    public Boolean getShared() {
        return this.isShared;
    }

    public void setShared(Boolean shared) {
        this.isShared = shared;
    }
}
