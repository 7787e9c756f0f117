/*
 * Response type carrying one public Video, null until assigned.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Video;

public class GetResponseVideo extends GetResponse{
    public Video currentVideo = null;
}
