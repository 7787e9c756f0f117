/*
 * Request carrying a user name and an email, both empty by default.
 */
package com.telnevio.echo.classes;

public class GetRequestUserName extends GetRequest {

    public String userName = "";
    public String email = "";
}
