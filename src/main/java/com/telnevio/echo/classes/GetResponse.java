/*
 * Base response with an int code and error text, zero and empty by default.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.interfaces.IGetResponse;

public class GetResponse implements IGetResponse {

    public int code = 0;
    public String error = "";

}
