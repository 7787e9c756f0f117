/*
 * Ties a PayPal account string to a user id and a withdrawal id; all three come from the
 * constructor and stay public.
 */
package com.telnevio.echo.classes;

public class GetRequestPaypalAccount extends GetRequest {

    public int userId;
    public int withdrawalId;
    public String paypalAccount;

    public GetRequestPaypalAccount(int userId, int withdrawalId, String paypalAccount) {
        this.userId = userId;
        this.withdrawalId = withdrawalId;
        this.paypalAccount = paypalAccount;
    }
}
