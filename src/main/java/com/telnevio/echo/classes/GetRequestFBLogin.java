/*
 * Login credential and token fields; its own token field hides the inherited one.
 */
package com.telnevio.echo.classes;

public class GetRequestFBLogin extends GetRequest {

    public String username = "";
    public String password = "";
    public String token = "";
    public String typeToken = "";
}
