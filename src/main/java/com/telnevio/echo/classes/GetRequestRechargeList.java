/*
 * Recharge list request carrying nothing beyond the inherited token.
 */
package com.telnevio.echo.classes;

public class GetRequestRechargeList extends GetRequest {

    public GetRequestRechargeList() {
        super();
    }
}
