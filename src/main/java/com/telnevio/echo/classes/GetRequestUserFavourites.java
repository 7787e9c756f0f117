package com.telnevio.echo.classes;

/**
 * Same fields as GetRequestUserVideos: user_id, limit and offset, all starting at 0.
 */
public class GetRequestUserFavourites extends GetRequestUserVideos {
}
