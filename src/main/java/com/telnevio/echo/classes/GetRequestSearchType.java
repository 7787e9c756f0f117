/*
 * Adds offset, limit and a type string to a word search.
 */
package com.telnevio.echo.classes;

public class GetRequestSearchType extends GetRequestSearch {

    public int offset = 0;
    public int limit = 0;
    public String type = "";
}
