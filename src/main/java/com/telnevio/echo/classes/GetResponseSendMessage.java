/*
 * Response to sending a message, carrying the stored message as a Message model rather than raw
 * JSON.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Message;

/**
 * Holds the message the server stored, null until set.
 */
public class GetResponseSendMessage extends GetResponse {
    private Message data;

    public Message getData() {
        return data;
    }

    public void setData(Message data) {
        this.data = data;
    }
}
