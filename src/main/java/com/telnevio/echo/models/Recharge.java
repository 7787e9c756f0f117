/*
 * Read-only apart from price, which is a public field that code can assign directly.
 */
package com.telnevio.echo.models;

/**
 * One coin pack: its store SKU, the number of coins and the price the store shows.
 */
public class Recharge {

    private String code;
    private int value;
    public String price;

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }
}
