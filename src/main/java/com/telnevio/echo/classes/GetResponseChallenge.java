/*
 * Wraps one Challenge, stored in a private field named data and exposed through getChallenge and
 * setChallenge.
 */
package com.telnevio.echo.classes;

import com.telnevio.echo.models.Challenge;

public class GetResponseChallenge extends GetResponse {

    private Challenge data;

    public Challenge getChallenge() {
        return data;
    }

    public void setChallenge(Challenge challenge) {
        this.data = challenge;
    }
}
