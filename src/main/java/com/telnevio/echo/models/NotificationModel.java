/*
 * Notification record filled from JSON by Gson and exposed through read-only getters. Fields
 * without an annotation take their JSON key from the field name, so names like elapsed_time and
 * s3_url must match the keys exactly. getElapsed_time and getContent turn a missing value into an
 * empty string, while the other getters may return null. toString builds a tab-indented block with
 * id, type, goto and content, followed by the nested entity when there is one.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    int id;
    String elapsed_time;
    NotificationEntityModel entity;
    String s3_url;
    String day;
    boolean message_read;
    String type;
    /**
     * goto is a reserved word in Java, so the field uses another name and the annotation maps it
     * back to the JSON key "goto".
     */
    @SerializedName("goto")
    String goTo;
    String content;

    public int getId() {
        return id;
    }

    public String getElapsed_time() {
        if (elapsed_time == null)
            return "";
        return elapsed_time;
    }

    public NotificationEntityModel getEntity() {
        return entity;
    }

    public String getS3_url() {
        return s3_url;
    }

    public String getDay() {
        return day;
    }

    public boolean isMessageRead() {
        return message_read;
    }

    public String getType() {
        return type;
    }

    public String getGoTo() {
        return goTo;
    }

    public String getContent() {
        if (content == null)
            return "";
        return content;
    }

    @Override
    public String toString() {
        String toString;

        toString = "\n{" +
                "\t" + "id: " + id + "\n" +
                "\t" + "type: " + type + "\n" +
                "\t" + "goto: " + goTo + "\n" +
                "\t" + "content: " + content + "\n";

        // The entity block is only added when entity is set, so a notification without one still
        // prints without a NullPointerException.
        if (entity != null) {
            toString = toString + "\t" + "entity: {\n" +
                    "\t\t" + "id: " + entity.getId() + "\n" +
                    "\t\t" + "type: " + entity.getType() + "\n" +
                    "\t" + "}\n";
        }

        toString = toString + "}";


        return toString;
    }
}
