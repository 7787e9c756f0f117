/*
 * Config request carrying only the inherited token; the constructor just calls super.
 */
package com.telnevio.echo.classes;

public class GetRequestConfigs extends GetRequest {

    public GetRequestConfigs() {
        super();
    }
}
