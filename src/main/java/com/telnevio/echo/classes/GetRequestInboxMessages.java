/*
 * Paged request for messages between a sender and a receiver. All four values are fixed by the
 * constructor and exposed only through getters. The argument order is sender, receiver, limit,
 * offset, and the compiler cannot catch two swapped ints.
 */
package com.telnevio.echo.classes;

public class GetRequestInboxMessages extends GetRequest {

    private int sender_id;
    private int receiver_id;
    private int limit;
    private int offset;

    public GetRequestInboxMessages(int sender_id, int receiver_id, int limit, int offset) {
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.limit = limit;
        this.offset = offset;
    }

    public int getSender_id() {
        return sender_id;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
