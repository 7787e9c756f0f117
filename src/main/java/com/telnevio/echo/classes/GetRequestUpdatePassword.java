/*
 * Password update: a user id, the old password and the new password.
 */
package com.telnevio.echo.classes;

public class GetRequestUpdatePassword extends GetRequest {

    public int idUser = 0;
    public String oldPassword = "";
    public String password = "";
}
