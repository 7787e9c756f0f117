/*
 * A feed event: the video involved, the event label and its raw time. It also holds two pieces of
 * display state, a formatted time string and whether the card is expanded. Every field starts
 * non-null, with a new Video, empty strings and false.
 */
package com.telnevio.echo.models;

public class Feed {

    /**
     * Starts as an empty Video, so getObj_video returns null only after setObj_video(null).
     */
    private Video obj_video=new Video();
    private String event_label="";
    private String event_time = "";

    // variable implemented to set the format of event_time (20d, 15mo, 10y) and show the card info
    private String event_time_formatted = "";
    /**
     * Display state rather than event data; it starts closed.
     */
    private boolean cardOpen=false;

    public Video getObj_video() {
        return obj_video;
    }

    public String getEvent_time_formatted() {
        return event_time_formatted;
    }

    public void setEvent_time_formatted(String event_time_formatted) {
        this.event_time_formatted = event_time_formatted;
    }

    public boolean isCardOpen() {
        return cardOpen;
    }

    public void setCardOpen(boolean cardOpen) {
        this.cardOpen = cardOpen;
    }

    public void setObj_video(Video obj_video) {
        this.obj_video = obj_video;
    }

    public String getEvent_label() {
        return event_label;
    }

    public void setEvent_label(String event_label) {
        this.event_label = event_label;
    }

    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }
}
