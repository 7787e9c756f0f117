/*
 * Response type with two public Boolean flags, isContinue and isEmail, both false by default.
 */
package com.telnevio.echo.classes;

public class GetResponseUserName extends GetResponse{
    public Boolean isContinue = false;

    public Boolean isEmail = false;
}
