/*
 * Leaderboard request carrying only the inherited token field.
 */
package com.telnevio.echo.classes;

public class GetRequestLeaderboard extends GetRequest {

    public GetRequestLeaderboard() {
        super();
    }
}
