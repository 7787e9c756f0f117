/*
 * FAQ request carrying nothing beyond the inherited token field.
 */
package com.telnevio.echo.classes;

public class GetRequestFaq extends GetRequest {

    public GetRequestFaq() {
        super();
    }
}
