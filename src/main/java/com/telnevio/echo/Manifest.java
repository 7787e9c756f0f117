/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.telnevio.echo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telnevio.echo.permission.C2D_MESSAGE";
    }
}
