/*
 * Carries a product id and a purchase token; both are package-visible, set once by the constructor
 * and read through getters.
 */
package com.telnevio.echo.classes;

public class GetRequestTrustInAppPurchase extends GetRequest {

    String productId;
    String purchaseToken;

    public GetRequestTrustInAppPurchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
