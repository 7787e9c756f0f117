/*
 * Base for transaction-history rows that holds an id, an elapsed-time text and an integer value.
 * Each subclass decides how to format the value and which message, color and icon drawable id to
 * show for a given Context. getElapsedTime returns an empty string when no time was given.
 */
package com.telnevio.echo.models;

import android.content.Context;

public abstract class Transaction {
    private int id;
    private String elapsedTime;
    /**
     * Package-private so subclasses can read it when formatting getValue.
     */
    int value;

    public Transaction(int id, String elapsedTime, int value) {
        this.id = id;
        this.elapsedTime = elapsedTime;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public abstract String getValue();

    public String getElapsedTime() {
        if (this.elapsedTime == null)
            return "";
        return this.elapsedTime;
    }

    public abstract String getMessage(Context context);

    public abstract int getColor(Context context);

    public abstract int getIconId();
}
