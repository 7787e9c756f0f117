/*
 * Password change fields: a user id, the current password and a new password.
 */
package com.telnevio.echo.classes;

public class GetRequestResetPassword extends GetRequest {

    public int idUser = 0;
    public String currentPassword = "";
    public String password = "";
}
