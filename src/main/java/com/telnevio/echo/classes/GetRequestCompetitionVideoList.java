/*
 * Paged request for a competition's videos. The competition id, limit and offset are set once by
 * the constructor and only read back through getters, so these three never change afterwards.
 */
package com.telnevio.echo.classes;

public class GetRequestCompetitionVideoList extends GetRequest {

    private int competition_id;
    private int limit;
    private int offset;

    public GetRequestCompetitionVideoList(int competition_id, int limit, int offset) {
        this.competition_id = competition_id;
        this.limit = limit;
        this.offset = offset;
    }

    public int getCompetition_id() {
        return competition_id;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
