/*
 * Explore request with no fields beyond the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestExplore extends GetRequest {

    public GetRequestExplore() {
        super();
    }

}
