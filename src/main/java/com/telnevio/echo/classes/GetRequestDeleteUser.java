/*
 * Delete request naming one user id, which defaults to zero.
 */
package com.telnevio.echo.classes;

public class GetRequestDeleteUser extends GetRequest {

    public int idUser = 0;
}
