/*
 * Pairs a competition video with an integer position; both are read-only here.
 */
package com.telnevio.echo.models;

public class MyCompetitionVideo {

    CompetitionVideo video;
    int position;

    public CompetitionVideo getVideo() {
        return video;
    }

    public int getPosition() {
        return position;
    }
}
