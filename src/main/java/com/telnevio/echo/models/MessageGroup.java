/*
 * A conversation summary: its latest content, the elapsed time, a read flag and two ShortUser
 * participants, owner and linked. It can be built empty and filled through setters, or filled at
 * once by the six-argument constructor. The elapsed time and linked username fall back to an empty
 * string, and the linked avatar falls back to null. getOwnerId and getLinkedId need their user to
 * be set.
 */
package com.telnevio.echo.models;

public class MessageGroup {

    /**
     * "elapsed_time": "1d",
     * "id": 3,
     * "message_read": true,
     * "owner": {
     * "id": 102,
     * "firstname": "Alex",
     * "s3_image_url": "https://media.example/users/100.jpg",
     * "level": "0"
     * },
     * "linked": {
     * "id": 103,
     * "firstname": "Sam",
     * "s3_image_url": "https://media.example/users/100.jpg",
     * "level": "0"
     * },
     * "content": "gggggggg"
     */

    private String elapsed_time;
    private int id;
    private boolean message_read;
    private ShortUser owner;
    private ShortUser linked;
    private String content;

    public MessageGroup() {
    }

    /**
     * Stores all six values as given, without null checks.
     */
    public MessageGroup(String elapsed_time, int id, boolean message_read, ShortUser owner, ShortUser linked, String content) {
        this.elapsed_time = elapsed_time;
        this.id = id;
        this.message_read = message_read;
        this.owner = owner;
        this.linked = linked;
        this.content = content;
    }

    public void setElapsed_time(String elapsed_time) {
        this.elapsed_time = elapsed_time;
    }

    public String getElapsed_time() {
        if (elapsed_time == null)
            return "";
        return elapsed_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMessage_read(boolean message_read) {
        this.message_read = message_read;
    }

    /**
     * Reads the message_read field, which is false unless it is set.
     */
    public boolean isMessageRead() {
        return this.message_read;
    }

    public void setOwner(ShortUser owner) {
        this.owner = owner;
    }

    /**
     * Requires an owner; with none set this throws NullPointerException.
     */
    public int getOwnerId() {
        return this.owner.getId();
    }

    public void setLinked(ShortUser linked) {
        this.linked = linked;
    }

    public ShortUser getLinked() {
        return this.linked;
    }

    /**
     * Requires a linked user; with none set this throws NullPointerException.
     */
    public int getLinkedId() {
        return this.linked.getId();
    }

    /**
     * Returns null rather than an empty string when there is no linked user.
     */
    public String getLinkedAvatar() {
        if (linked == null)
            return null;

        return this.linked.getS3_image_url();
    }

    /**
     * Returns an empty string when either the linked user or its first name is missing.
     */
    public String getLinkedUsername() {
        if (linked == null || linked.getFirstname() == null)
            return "";

        return this.linked.getFirstname();
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returned as stored and may be null.
     */
    public String getContent() {
        return this.content;
    }
}
