/*
 * Shows one leaderboard at a time, artists or collaborators, in a single container, and two header
 * buttons swap between them. The isDonator extra chooses the header setup and which board is shown
 * first. The LeaderBoardType extra goes only to the fragment for that first board, and the other
 * fragment gets null. Saved user data is loaded first when no one is logged in.
 */
package com.telnevio.echo;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.fragments.LeaderboardFragment;

public class LeaderboardAllActivity extends BackActivity{

    public static final String INTENT_EXTRA_TAG = "com.telnevio.echo.LeaderboardAllActivity.type";
    public static final String IS_DONATOR_INTENT_EXTRA_TAG = "com.telnevio.echo.LeaderboardAllActivity.isDonator";


    LeaderboardFragment mFragment1, mFragment2;
    FragmentManager fm;

    /**
     * Passed in as a serializable extra under INTENT_EXTRA_TAG.
     */
    public enum LeaderBoardType { DAILY, WEEKLY, TOTAL }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_all);

        // Restores the session from shared preferences, for example when this screen is opened
        // before anything else has signed the user in.
        if (!EchoApp.isLoggedUser())
            EchoApp.loadDataFromSharedPreferences(this);

        // Defaults to false, which means the artists board.
        Boolean isDonator = getIntent().getBooleanExtra(IS_DONATOR_INTENT_EXTRA_TAG, false);

        initViewWithButtons(getString(R.string.explore_result_leaderboard), getString(R.string.explore_result_leaderboard2), false, isDonator);

        // getSerializableExtra returns null when the extra is absent, so the fragment can get null
        // even for the board shown first.
        mFragment1 = LeaderboardFragment.newInstance(LeaderboardFragment.Type.ARTISTS, !isDonator ? (LeaderBoardType)getIntent().getSerializableExtra(INTENT_EXTRA_TAG) : null);
        mFragment2 = LeaderboardFragment.newInstance(LeaderboardFragment.Type.COLLABORATORS, isDonator ? (LeaderBoardType)getIntent().getSerializableExtra(INTENT_EXTRA_TAG) : null);

        fm = getSupportFragmentManager();

        // After a recreation the fragment manager has restored the board shown; none is added.
        if (savedInstanceState == null) {
            if (!isDonator)
                fm.beginTransaction().add(R.id.flContainer, mFragment1).commit();
            else
                fm.beginTransaction().add(R.id.flContainer, mFragment2).commit();
        }

    }

    @Override
    protected void clickHeaderButton1() {
        super.clickHeaderButton1();

        // replace removes whichever board is in the container and shows the artists fragment
        // instead.
        fm.beginTransaction().replace(R.id.flContainer, mFragment1).commit();
    }

    @Override
    protected void clickHeaderButton2() {
        super.clickHeaderButton2();

        // Shows the collaborators fragment in place of the current board.
        fm.beginTransaction().replace(R.id.flContainer, mFragment2).commit();
    }
}
