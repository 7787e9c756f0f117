/*
 * Request that sends one message from senderId to receiverId; all three values are set once in the
 * constructor, so each message needs its own instance.
 */
package com.telnevio.echo.classes;

public class GetRequestSendMessage extends GetRequest {
    private int senderId;
    private int receiverId;
    /**
     * Stored as given, with no check here for null or empty text.
     */
    private String content;

    /**
     * All three values are fixed here. senderId precedes receiverId, and swapping them still
     * compiles because both are int.
     */
    public GetRequestSendMessage(int senderId, int receiverId, String content) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.content = content;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getContent() {
        return content;
    }
}
