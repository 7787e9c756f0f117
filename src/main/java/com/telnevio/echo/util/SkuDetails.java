/*
 * Parses one product's store JSON in the constructor and keeps only its productId and price;
 * Inventory keys these objects by getSku.
 */
package com.telnevio.echo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product, read from the JSON the billing service returns.
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Malformed JSON throws JSONException out of the constructor; missing keys only leave the
        // fields empty.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }

    /** The price as the store formats it for the user, currency included. */
    public String getPrice() { return mPrice; }
}
