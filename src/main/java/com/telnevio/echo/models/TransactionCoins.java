/*
 * Coin transaction row that has no status. It always shows a plus sign before the value, the fixed
 * coin message, the approved-status color and the coin icon.
 */
package com.telnevio.echo.models;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.telnevio.echo.R;

public class TransactionCoins extends Transaction {

    public TransactionCoins(int id, String elapsedTime, int value) {
        super(id, elapsedTime, value);
    }

    @Override
    public String getValue() {
        // For a value of 5 this gives "+5".
        return String.format("+%d", this.value);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.transaction_history_coin_row_message);
    }

    @Override
    public int getColor(Context context) {
        // The approved color is reused because coin rows carry no status to choose from.
        return ContextCompat.getColor(context, R.color.transaction_status_approved);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_coin;
    }
}
