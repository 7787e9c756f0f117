/*
 * Withdrawal list request carrying nothing beyond the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestWithdrawalList extends GetRequest {

    public GetRequestWithdrawalList() {
        super();
    }
}
