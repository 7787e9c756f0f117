/*
 * Reuses GetResponseClapVideo unchanged, inheriting its isAdd flag (default true).
 */
package com.telnevio.echo.classes;

public class GetResponseFavouriteVideo extends GetResponseClapVideo{
}
