/*
 * Income request for one user id, set by the constructor and visible within the package.
 */
package com.telnevio.echo.classes;

public class GetRequestIncome extends GetRequest {

    int userId;

    public GetRequestIncome(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
