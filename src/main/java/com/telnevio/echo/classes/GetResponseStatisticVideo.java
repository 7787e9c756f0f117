/*
 * Response type with four public Boolean flags about a video, all false by default.
 */
package com.telnevio.echo.classes;

public class GetResponseStatisticVideo extends GetResponse{
    public Boolean isClapped = false;

    public Boolean isFavourite = false;

    public Boolean isReported = false;

    public Boolean isShared = false;
}
