/*
 * Unwraps a nested data object into the video list and the single own entry. When data is null, it
 * returns an empty list and a null entry instead of throwing.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.CompetitionVideo;
import com.telnevio.echo.models.MyCompetitionVideo;

import java.util.ArrayList;

public class GetResponseChallengeVideoList extends GetResponse {

    private ChallengeVideoListResponse data;

    public ArrayList<CompetitionVideo> getChallengeVideoList() {
        if (data == null)
            return new ArrayList<>();

        return data.getVideos();
    }

    public MyCompetitionVideo getMyChallengeVideo() {
        if (data == null)
            return null;

        return data.getMine();
    }
}
