/*
 * Video post request; competition_id starts at -1, while id starts at zero.
 */
package com.telnevio.echo.classes;

public class GetRequestPostVideo extends GetRequest {

    public int competition_id = -1;
    public int id;
}
