/*
 * Gift request naming sender, receiver and gift ids. The constructor sets all three once, in that
 * order, and they are read only through getters.
 */
package com.telnevio.echo.classes;

public class GetRequestSendGift extends GetRequest {

    private int senderId;
    private int receiverId;
    private int giftId;

    public GetRequestSendGift(int senderId, int receiverId, int giftId) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.giftId = giftId;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public int getGiftId() {
        return giftId;
    }
}
