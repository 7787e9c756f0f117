/*
 * A purchasable sticker with an id, a picture URL and a price in coins. The constructor sets only
 * those three fields. getStickerUrl returns an empty string for null.
 */
package com.telnevio.echo.models;

import com.google.gson.annotations.SerializedName;

public class Gift {

    private int id;
    private String name;
    private String code;
    /**
     * Maps the JSON key s3_picture_url.
     */
    @SerializedName("s3_picture_url")
    private String stickerUrl;
    private int coins;

    public Gift(int id, String stickerUrl, int coins) {
        this.id = id;
        this.stickerUrl = stickerUrl;
        this.coins = coins;
    }

    public int getId() {
        return id;
    }

    public String getStickerUrl() {
        if (stickerUrl == null)
            return "";

        return stickerUrl;
    }

    /**
     * The price is the stored coins value.
     */
    public int getPrice() {
        return coins;
    }
}
