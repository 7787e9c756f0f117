/*
 * Parses one purchase JSON when it is constructed. The raw text and the signature are kept
 * unchanged, so that Security.verifyPurchase can check them, and the product id and token read
 * from the JSON are exposed alongside them.
 */
package com.telnevio.echo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed JSON and its signature, with the
 * product id and the token read from the JSON.
 */
public class Purchase {
    private String mItemType;
    private String mSku;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // The exact text is kept because a signature covers those bytes; re-serialising the parsed
        // object would not match.
        mOriginalJson = jsonPurchaseInfo;
        // Text that is not a JSON object throws JSONException here, so no Purchase is ever built
        // from unparsable data.
        JSONObject o = new JSONObject(mOriginalJson);
        // optString does not throw for a missing key, so a JSON without productId or purchaseToken
        // still yields a Purchase.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }

    public String getSku() { return mSku; }

    public String getToken() { return mToken; }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }
}
