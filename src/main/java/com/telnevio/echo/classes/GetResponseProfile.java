/*
 * Response type carrying one public User, null until assigned.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.User;

public class GetResponseProfile extends GetResponse {
    public User user = null;
}
