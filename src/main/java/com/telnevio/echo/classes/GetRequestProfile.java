/*
 * Profile request for a user id with an isMine flag. The constructors set neither, the id alone,
 * or both; the defaults are zero and false.
 */
package com.telnevio.echo.classes;

public class GetRequestProfile extends GetRequest {

    public int idUser = 0;
    public boolean isMine = false;

    public GetRequestProfile() { }

    public GetRequestProfile(int idUser) {
        this.idUser = idUser;
    }

    public GetRequestProfile(int idUser, boolean isMine) {
        this.idUser = idUser;
        this.isMine = isMine;
    }
}
