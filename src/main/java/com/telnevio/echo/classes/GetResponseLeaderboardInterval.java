package com.telnevio.echo.classes;

/**
 * One page of a single interval. It extends GetResponseLeaderboard, so screens that test for the
 * leaderboard type also accept it.
 */
public class GetResponseLeaderboardInterval extends GetResponseLeaderboard {
}
