/*
 * Gift list request with no fields beyond the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestGiftList extends GetRequest {

    public GetRequestGiftList() {
        super();
    }
}
