/*
 * Base request type holding a public token string that its subclasses extend.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.interfaces.IGetRequest;

public class GetRequest implements IGetRequest {

    public String token;
}
