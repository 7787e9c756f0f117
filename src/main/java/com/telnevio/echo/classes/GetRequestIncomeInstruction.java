/*
 * Request with no fields beyond the inherited token, for income instructions.
 */
package com.telnevio.echo.classes;

public class GetRequestIncomeInstruction extends GetRequest {

    public GetRequestIncomeInstruction() {
        super();
    }
}
