/*
 * One chat message: an id, the text, the elapsed time, a day label, and the sender and receiver as
 * ShortUser objects. The getters treat a missing user differently. The avatar getters return null
 * and getReceivedUsername returns an empty string. The id getters dereference the user directly
 * and throw NullPointerException if it is unset.
 */
package com.telnevio.echo.models;

import java.io.Serializable;

public class Message implements Serializable{

    /**
     * id": 3,
     * "content": "message tu?",
     * "elapsed_time": "1d",
     * "day": "Today",
     * "sender":{
     * "id": 101,
     * "firstname": "",
     * "s3_image_url": "https://media.example/users/100.jpg",
     * "level": "0"
     * },
     * "receiver": {
     * "id": 100,
     * "firstname": "Jane Doe",
     * "s3_image_url": "https://media.example/users/100.jpg",
     * "level": "0"
     * }
     */

    private String elapsed_time;
    /**
     * Has a setter but no getter in this class.
     */
    private String day;
    private int id;
    private ShortUser sender;
    private ShortUser receiver;
    private String content;

    public void setElapsed_time(String elapsed_time) {
        this.elapsed_time = elapsed_time;
    }

    /**
     * Returns an empty string when unset.
     */
    public String getElapsed_time() {
        if (elapsed_time == null)
            return "";

        return elapsed_time;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setSender(ShortUser owner) {
        this.sender = owner;
    }

    ;

    /**
     * Requires a sender; with none set this throws NullPointerException, unlike getSenderAvatar.
     */
    public int getSenderId() {
        return this.sender.getId();
    }

    /**
     * Returns null rather than an empty string when there is no sender.
     */
    public String getSenderAvatar() {
        if (sender == null)
            return null;

        return this.sender.getS3_image_url();
    }

    public void setReceiver(ShortUser receiver) {
        this.receiver = receiver;
    }

    ;

    public ShortUser getReceiver() {
        return this.receiver;
    }

    /**
     * Requires a receiver; with none set this throws NullPointerException.
     */
    public int getReceiverid() {
        return this.receiver.getId();
    }

    /**
     * Returns null when there is no receiver.
     */
    public String getReceivedAvatar() {
        if (receiver == null)
            return null;

        return this.receiver.getS3_image_url();
    }

    /**
     * Returns an empty string when either the receiver or its first name is missing.
     */
    public String getReceivedUsername() {
        if (receiver == null || receiver.getFirstname() == null)
            return "";

        return this.receiver.getFirstname();
    }

    public void setContent(String content) {
        this.content = content;
    }

    ;

    /**
     * Returned as stored and may be null.
     */
    public String getContent() {
        return this.content;
    }
}
