/*
 * Follow request holding two ids and an isAdd flag that defaults to true.
 */
package com.telnevio.echo.classes;

public class GetRequestAddFollow extends GetRequest {

    public int idUser = 0;
    public int id = 0;
    public boolean isAdd = true;
}
