/*
 * Login fields, all empty by default; its own token field hides the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestLogin extends GetRequest {

    public String username = "";
    public String email = "";
    public String password = "";
    public String token = "";
    public String typeToken = "";
}
