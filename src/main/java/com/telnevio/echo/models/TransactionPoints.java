/*
 * Points transaction row whose raw status text drives its message and its color. getStatus maps
 * that text to one of three enum constants and falls back to denied for null or unmatched text.
 * getColor switches on the result to pick a color resource. getMessage appends the raw text, not
 * the enum, to a fixed message string, and the icon is always the diamond drawable.
 */
package com.telnevio.echo.models;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.telnevio.echo.R;

public class TransactionPoints extends Transaction {

    /**
     * Raw status text from the constructor. It is compared case-sensitively with the enum strings.
     */
    private String status;

    /**
     * Each constant carries the exact status text that maps to it.
     */
    enum TransactionPointsStatus {
        STATUS_APPROVED("approved"),
        STATUS_PENDING("pending"),
        STATUS_DENIED("denied");

        private String mStringValue;

        TransactionPointsStatus(String stringValue) {
            this.mStringValue = stringValue;
        }

        private String getStringValue() {
            if (this.mStringValue == null)
                return "";
            return this.mStringValue;
        }
    }

    public TransactionPoints(int id, String elapsedTime, int value, String status) {
        super(id, elapsedTime, value);
        this.status = status;
    }

    // Use to get value of transaction
    @Override
    public String getValue() {
        // Unlike coin rows, no sign is added, so a value of 12 gives "12".
        return String.format("%d", this.value);
    }

    // Use to get message for transaction
    @Override
    public String getMessage(Context context) {
        String message = context.getString(R.string.transaction_history_points_row_message);
        // The status text goes in as given. Status "pending" gives the fixed message followed by "
        // pending", and a null status leaves only a trailing space.
        return message + " " + getStatusString();
    }

    // Tool for getMessage() to get the string representation of status on transaction
    private String getStatusString() {
        if (this.status == null)
            return "";
        return this.status;
    }

    // Use to get the status of transaction
    public TransactionPointsStatus getStatus() {
        // A null status, or text matching none of the three strings (for example "Approved" with a
        // capital letter), counts as denied.
        if (this.status == null)
            return TransactionPointsStatus.STATUS_DENIED;
        else if (this.status.equals(TransactionPointsStatus.STATUS_APPROVED.getStringValue()))
            return TransactionPointsStatus.STATUS_APPROVED;
        else if (this.status.equals(TransactionPointsStatus.STATUS_PENDING.getStringValue()))
            return TransactionPointsStatus.STATUS_PENDING;
        else if (this.status.equals(TransactionPointsStatus.STATUS_DENIED.getStringValue()))
            return TransactionPointsStatus.STATUS_DENIED;
        return TransactionPointsStatus.STATUS_DENIED;
    }

    @Override
    public int getColor(Context context) {
        int id;
        switch (getStatus()) {
            case STATUS_APPROVED:
                id = R.color.transaction_status_approved;
                break;
            case STATUS_PENDING:
                id = R.color.transaction_status_pending;
                break;
            case STATUS_DENIED:
                id = R.color.transaction_status_denied;
                break;
            // Cannot be reached while getStatus returns only the three constants, but Java
            // requires id to be assigned on every path before it is used below.
            default:
                id = R.color.transaction_status_approved;
                break;
        }
        return ContextCompat.getColor(context, id);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_diamond;
    }
}
