package com.telnevio.echo.classes;

/**
 * Same fields as GetRequestFeatured: limit and offset, both starting at 0.
 */
public class GetRequestTrending extends GetRequestFeatured {
}
