/*
 * Adds paging through offset and limit, plus a type string, to the advanced search filters.
 */
package com.telnevio.echo.classes;

public class GetRequestAdSearchType extends GetRequestAdSearch {

    public int offset = 0;
    public int limit = 0;
    public String type = "";
}
