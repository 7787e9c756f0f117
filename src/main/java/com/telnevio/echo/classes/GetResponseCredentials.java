/*
 * Response type with public accessToken and tokenType strings, both empty by default.
 */
package com.telnevio.echo.classes;

public class GetResponseCredentials extends GetResponse {
    public String accessToken = "";
    public String tokenType = "";
}
