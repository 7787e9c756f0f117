/*
 * Adds nothing to the clap request: the video id, user id and isAdded fields are reused as they
 * are.
 */
package com.telnevio.echo.classes;

public class GetRequestFavouriteVideo extends GetRequestClapVideo {}
