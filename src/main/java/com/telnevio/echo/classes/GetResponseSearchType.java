/*
 * Extends the search result with a public type string, empty by default.
 */
package com.telnevio.echo.classes;

public class GetResponseSearchType extends GetResponseSearch {
    public String type = "";
}
