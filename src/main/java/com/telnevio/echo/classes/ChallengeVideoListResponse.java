/*
 * Holds a single MyCompetitionVideo and a list of CompetitionVideo entries; plain getters return
 * the stored references, which stay null unless something assigns them.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.CompetitionVideo;
import com.telnevio.echo.models.MyCompetitionVideo;

import java.util.ArrayList;

class ChallengeVideoListResponse {
    MyCompetitionVideo mine;
    ArrayList<CompetitionVideo> videos;

    public MyCompetitionVideo getMine() {
        return mine;
    }

    public ArrayList<CompetitionVideo> getVideos() {
        return videos;
    }
}
