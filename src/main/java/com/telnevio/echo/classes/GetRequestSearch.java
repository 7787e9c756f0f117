/*
 * Search request holding one search word, empty by default.
 */
package com.telnevio.echo.classes;

public class GetRequestSearch extends GetRequest {

    public String word = "";
}
