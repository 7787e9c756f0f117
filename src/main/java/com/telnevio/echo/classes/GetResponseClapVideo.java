/*
 * Response type with one public Boolean flag, isAdd, which defaults to true.
 */
package com.telnevio.echo.classes;

public class GetResponseClapVideo extends GetResponse{
    public Boolean isAdd = true;
}
