/*
 * Response type carrying a list of Challenge items; the list starts empty and the setter can
 * replace it as a whole.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Challenge;

import java.util.ArrayList;

public class GetResponseChallenges extends GetResponse {
    private ArrayList<Challenge> data = new ArrayList<>();

    public ArrayList<Challenge> getChallengeList() {
        return data;
    }

    public void setChallengeList(ArrayList<Challenge> data) {
        this.data = data;
    }
}
