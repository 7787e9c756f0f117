/*
 * Notification read-state update that sits outside the GetRequest hierarchy, so it has no token.
 * The id-only constructor sets messageRead to true; the empty one leaves it false.
 */
package com.telnevio.echo.classes;

public class GetRequestPutNotificationAsRead {

    public int id;
    public boolean messageRead;

    public GetRequestPutNotificationAsRead() {}

    public GetRequestPutNotificationAsRead(int id) {
        this.id = id;
        this.messageRead = true;
    }

    public GetRequestPutNotificationAsRead(int id, boolean messageRead) {
        this.id = id;
        this.messageRead = messageRead;
    }

}
