/*
 * Request holding only the id of the user whose unread inbox messages are counted.
 */
package com.telnevio.echo.classes;

/**
 * The user id is fixed at construction, and there is no setter.
 */
public class GetRequestCountUnreadInbox extends GetRequest {
    private int user_id;

    public GetRequestCountUnreadInbox(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }
}
