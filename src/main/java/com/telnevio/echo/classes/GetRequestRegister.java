/*
 * Registration form fields, each an empty string by default, including a separate
 * confirm_password.
 */
package com.telnevio.echo.classes;

public class GetRequestRegister extends GetRequest {

    public String username = "";
    public String password = "";
    public String email = "";
    public String confirm_password = "";
    public String city = "";
}
