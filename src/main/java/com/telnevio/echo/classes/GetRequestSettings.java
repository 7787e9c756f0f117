/*
 * Settings request carrying nothing beyond the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestSettings extends GetRequest {

    public GetRequestSettings() {
        super();
    }
}
