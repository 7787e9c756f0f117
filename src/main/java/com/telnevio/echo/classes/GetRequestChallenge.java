/*
 * Request for one competition; its id is fixed at construction and read back only through a
 * getter.
 */
package com.telnevio.echo.classes;

public class GetRequestChallenge extends GetRequest {

    private int competition_id;

    public GetRequestChallenge(int competition_id) {
        this.competition_id = competition_id;
    }

    public int getCompetition_id() {
        return competition_id;
    }
}
